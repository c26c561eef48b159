/*
 * Builds sticker images. decode reads the URI through LocalAvatarImage.decode with a power-of-two
 * sample size from sampleSize, then redraws it into a new ARGB bitmap whose longest edge is at
 * most CUT_EDGE. prepare crops a cut-out bitmap to its non-transparent pixels, scales them to at
 * most MAX_EDGE and returns them PNG-encoded in a LocalBoardPhoto. decode and prepare recycle
 * their intermediate bitmaps, and prepare leaves cutOut to the caller.
 */
package fm.here.api.features.room.service

import android.content.ContentResolver
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Rect
import android.net.Uri
import fm.here.api.features.profile.service.LocalAvatarImage
import java.io.ByteArrayOutputStream
import java.io.IOException
import kotlin.math.max
import kotlin.math.min
import kotlin.math.roundToInt

object LocalStickerImage {
    const val MAX_EDGE = 800
    const val CUT_EDGE = 1_024

    fun decode(resolver: ContentResolver, uri: Uri): Bitmap {
        val decoded = LocalAvatarImage.decode(resolver, uri) {
            width,
            height,
            ->
            sampleSize(width, height, CUT_EDGE)
        }

        try {
            if (decoded.width <= 0 || decoded.height <= 0) throw IOException("Unsupported image")

            val size = fitted(decoded.width, decoded.height, CUT_EDGE)
            val output = Bitmap.createBitmap(size.first, size.second, Bitmap.Config.ARGB_8888)
            val canvas = Canvas(output)
            canvas.drawBitmap(
                decoded,
                null,
                Rect(0, 0, output.width, output.height),
                Paint(Paint.FILTER_BITMAP_FLAG),
            )
            return output
        } finally {
            // Runs even when sizing or drawing throws; only the freshly drawn output leaves this
            // method.
            decoded.recycle()
        }
    }

    fun prepare(cutOut: Bitmap): LocalBoardPhoto {
        val visibleBounds =
            visibleBounds(cutOut)
                ?: throw IOException("Nothing left in the sticker")

        val size = fitted(visibleBounds.width(), visibleBounds.height(), MAX_EDGE)
        val output = Bitmap.createBitmap(size.first, size.second, Bitmap.Config.ARGB_8888)
        try {
            val canvas = Canvas(output)
            canvas.drawBitmap(
                cutOut,
                visibleBounds,
                Rect(0, 0, output.width, output.height),
                Paint(Paint.FILTER_BITMAP_FLAG),
            )

            val bytes =
                ByteArrayOutputStream().use { stream ->
                    if (!output.compress(Bitmap.CompressFormat.PNG, 100, stream)) {
                        throw IOException("Could not encode sticker")
                    }
                    stream.toByteArray()
                }

            // The 10 MiB cap applies to the encoded PNG bytes, not to the pixel dimensions.
            if (bytes.size > 10 * 1_024 * 1_024) throw IOException("Sticker is too large")
            return LocalBoardPhoto(
                bytes,
                output.width,
                output.height,
                true,
            )
        } finally {
            // The caller gets only the PNG bytes, so the scaled bitmap is freed here, also on
            // failure.
            output.recycle()
        }
    }

    fun visibleBounds(bitmap: Bitmap): Rect? {
        val pixels = IntArray(bitmap.width * bitmap.height)
        bitmap.getPixels(pixels, 0, bitmap.width, 0, 0, bitmap.width, bitmap.height)

        var left = bitmap.width
        var top = bitmap.height
        var right = -1
        var bottom = -1

        for (y in 0 until bitmap.height) {
            for (x in 0 until bitmap.width) {
                // Alpha is the top byte of the ARGB int; ushr avoids sign extension, and fully
                // transparent pixels are skipped.
                if ((pixels[y * bitmap.width + x] ushr 24) == 0) continue
                if (x < left) left = x
                if (x > right) right = x
                if (y < top) top = y
                bottom = y
            }
        }

        return if (right < 0) {
            null
        } else {
            // Rect right and bottom are exclusive, hence the +1.
            Rect(left, top, right + 1, bottom + 1)
        }
    }

    private fun fitted(
        width: Int,
        height: Int,
        edge: Int,
    ): Pair<Int, Int> {
        // Scale is capped at 1, so images only shrink: 1600x400 with edge 800 gives 800x200, and
        // max(1, ...) keeps each side at least one pixel.
        val scale = min(1.0, edge.toDouble() / max(width, height).toDouble())
        return max(1, (width * scale).roundToInt()) to max(1, (height * scale).roundToInt())
    }

    private fun sampleSize(
        width: Int,
        height: Int,
        edge: Int,
    ): Int {
        var sample = 1
        val longestEdge = max(width, height)
        // Doubles while halving once more still leaves the longest edge at or above edge: 3000
        // with 1024 stops at 2, since 3000/4 = 750.
        while (longestEdge / (sample * 2) >= edge) {
            sample *= 2
        }
        return sample
    }
}
