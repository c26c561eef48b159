// Stand-in for MediaPipe tasks (not served on Maven Central); only the members this app calls.
package com.google.mediapipe.framework.image

import java.nio.ByteBuffer

object ByteBufferExtractor {
    /** The image's pixel buffer, read from its start; only buffer-backed images (such as masks) have one. */
    @JvmStatic
    fun extract(image: MPImage?): ByteBuffer {
        val buffer = requireNotNull(requireNotNull(image) { "No image" }.buffer) { "The image is not backed by a ByteBuffer" }
        return buffer.duplicate().apply { rewind() }
    }
}
