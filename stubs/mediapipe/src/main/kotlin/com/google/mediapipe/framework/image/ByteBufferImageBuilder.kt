// Stand-in for MediaPipe tasks (not served on Maven Central); only the members this app calls.
package com.google.mediapipe.framework.image

import java.nio.ByteBuffer

class ByteBufferImageBuilder(
    private val buffer: ByteBuffer,
    private val width: Int,
    private val height: Int,
    private val format: Int,
) {
    fun build(): MPImage = MPImage(width, height, null, buffer, format)
}
