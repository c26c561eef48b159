package fm.here.api.features.profile.service

import android.content.ContentResolver
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Rect
import android.net.Uri
import java.io.ByteArrayOutputStream
import java.io.IOException
import kotlin.math.roundToInt

/**
 * Turns a picked image into the JPEG that local-profile/avatar takes, and decodes picked images
 * for the board and sticker helpers.
 */
object LocalAvatarImage {
    const val MAX_EDGE = 1_024
    private const val QUALITY = 85

    /**
     * Decodes [uri] at the sample size [sampleSize] picks for the image's full width and height.
     */
    fun decode(resolver: ContentResolver, uri: Uri, sampleSize: (width: Int, height: Int) -> Int): Bitmap {
        val bounds = BitmapFactory.Options().apply { inJustDecodeBounds = true }
        (resolver.openInputStream(uri) ?: throw IOException("Cannot read image"))
            .use { BitmapFactory.decodeStream(it, null, bounds) }
        if (bounds.outWidth <= 0 || bounds.outHeight <= 0) throw IOException("Unsupported image")
        val options = BitmapFactory.Options().apply { inSampleSize = sampleSize(bounds.outWidth, bounds.outHeight) }
        return resolver.openInputStream(uri)?.use { BitmapFactory.decodeStream(it, null, options) }
            ?: throw IOException("Unsupported image")
    }

    /**
     * A JPEG whose longer edge is at most [MAX_EDGE], within [LocalProfileService.MAX_AVATAR_BYTES].
     */
    fun prepare(resolver: ContentResolver, uri: Uri): ByteArray {
        val source = decode(resolver, uri) { width, height ->
            var size = 1
            while (maxOf(width, height) / (size * 2) >= MAX_EDGE) size *= 2
            size
        }
        try {
            val factor = minOf(1.0, MAX_EDGE.toDouble() / maxOf(source.width, source.height))
            val width = maxOf(1, (source.width * factor).roundToInt())
            val height = maxOf(1, (source.height * factor).roundToInt())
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
                if (bytes.size > LocalProfileService.MAX_AVATAR_BYTES) throw IOException("Image is too large")
                return bytes
            } finally {
                scaled.recycle()
            }
        } finally {
            source.recycle()
        }
    }
}
