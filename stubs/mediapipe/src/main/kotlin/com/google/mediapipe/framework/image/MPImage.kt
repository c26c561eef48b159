// Stand-in for MediaPipe tasks (not served on Maven Central); only the members this app calls.
package com.google.mediapipe.framework.image

import android.graphics.Bitmap
import java.nio.ByteBuffer

/** An image held either as a [Bitmap] or as packed pixels in a [ByteBuffer] of [format]. */
class MPImage internal constructor(
    val width: Int,
    val height: Int,
    internal val bitmap: Bitmap?,
    internal val buffer: ByteBuffer?,
    internal val format: Int,
) {
    /** ARGB colour of every pixel, row by row. A buffer gives its first three bytes per pixel as R, G, B (one byte: grey). */
    internal fun argbPixels(): IntArray {
        val pixels = IntArray(width * height)
        if (bitmap != null) {
            bitmap.getPixels(pixels, 0, width, 0, 0, width, height)
            return pixels
        }
        val source = checkNotNull(buffer)
        val bytesPerPixel = maxOf(1, source.limit() / maxOf(1, pixels.size))
        for (i in pixels.indices) {
            val at = i * bytesPerPixel
            if (at + bytesPerPixel > source.limit()) break
            val r = source.get(at).toInt() and 0xff
            val g = if (bytesPerPixel >= 3) source.get(at + 1).toInt() and 0xff else r
            val b = if (bytesPerPixel >= 3) source.get(at + 2).toInt() and 0xff else r
            val a = if (bytesPerPixel >= 4) source.get(at + 3).toInt() and 0xff else 0xff
            pixels[i] = (a shl 24) or (r shl 16) or (g shl 8) or b
        }
        return pixels
    }

    companion object {
        const val IMAGE_FORMAT_ALPHA = 8
    }
}
