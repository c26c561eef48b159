// Stand-in for MediaPipe tasks (not served on Maven Central); only the members this app calls.
package com.google.mediapipe.tasks.vision.imagesegmenter

import com.google.mediapipe.framework.image.MPImage
import java.util.Optional

class ImageSegmenterResult internal constructor(private val categoryMask: MPImage?) {
    fun categoryMask(): Optional<MPImage> = Optional.ofNullable(categoryMask)
}
