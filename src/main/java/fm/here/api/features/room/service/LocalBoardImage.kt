/*
 * Turns a picture at a content URI into an upload-ready JPEG. It decodes with sampleSize as the
 * subsampling rule, scales so the longer edge is at most MAX_EDGE, paints the result over white,
 * encodes at QUALITY and rejects output above MAX_BYTES. Both bitmaps are recycled in finally
 * blocks whether encoding succeeds or throws, so the returned LocalBoardPhoto holds only bytes and
 * size.
 */
package fm.here.api.features.room.service

import android.content.ContentResolver
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Rect
import android.net.Uri
import fm.here.api.features.profile.service.LocalAvatarImage
import java.io.ByteArrayOutputStream
import java.io.IOException
import kotlin.math.roundToInt

object LocalBoardImage {
    /**
     * 10 × 1,048,576 = 10,485,760 bytes, checked against the encoded JPEG, not the source file.
     */
    const val MAX_BYTES = 10 * 1_048_576
    const val MAX_EDGE = 1_600
    private const val QUALITY = 85

    fun prepare(resolver: ContentResolver, uri: Uri): LocalBoardPhoto {
        val source = LocalAvatarImage.decode(resolver, uri, ::sampleSize)
        try {
            if (source.width <= 0 || source.height <= 0) throw IOException("Unsupported image")
            val (width, height) = fitted(source.width, source.height)
            val scaled = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
            try {
                // JPEG has no alpha, so transparent areas are flattened onto white.
                Canvas(scaled).apply {
                    drawColor(Color.WHITE)
                    drawBitmap(source, null, Rect(0, 0, width, height), Paint(Paint.FILTER_BITMAP_FLAG))
                }
                val bytes = ByteArrayOutputStream().use { output ->
                    if (!scaled.compress(Bitmap.CompressFormat.JPEG, QUALITY, output)) {
                        throw IOException("Could not encode image")
                    }
                    output.toByteArray()
                }
                if (bytes.size > MAX_BYTES) throw IOException("Image is too large")
                return LocalBoardPhoto(bytes, width, height)
            } finally {
                scaled.recycle()
            }
        } finally {
            source.recycle()
        }
    }

    fun fitted(width: Int, height: Int): Pair<Int, Int> {
        require(width > 0 && height > 0) { "Invalid image dimensions" }
        // Never upscales: 4000×3000 gives factor 0.4 and 1600×1200, while 800×600 keeps factor 1.0
        // and its size.
        val factor = minOf(1.0, MAX_EDGE.toDouble() / maxOf(width, height))
        // Clamping to 1 keeps very thin images valid, e.g. 10000×3 gives height 0.48, which would
        // round to 0.
        val scaledWidth = maxOf(1, (width * factor).roundToInt())
        val scaledHeight = maxOf(1, (height * factor).roundToInt())
        return scaledWidth to scaledHeight
    }

    // Largest power-of-two decode factor that still keeps the longer edge at or above MAX_EDGE.
    fun sampleSize(width: Int, height: Int): Int {
        require(width > 0 && height > 0) { "Invalid image dimensions" }
        var size = 1
        val largest = maxOf(width, height)
        // For a 6400-pixel edge, 3200 and 1600 pass while 800 fails, so 4 is returned.
        while (largest / (size * 2) >= MAX_EDGE) size *= 2
        return size
    }
}
