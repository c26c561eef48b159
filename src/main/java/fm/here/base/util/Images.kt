/*
 * Decodes an image URI from a content resolver into a bitmap that can be drawn on or modified.
 */
package fm.here.base.util

import android.content.Context
import android.graphics.Bitmap
import android.graphics.ImageDecoder
import android.net.Uri
import android.os.Build
import android.provider.MediaStore

/**
 * Returns an ARGB_8888 mutable copy; the decoded original is recycled right after copying, so only
 * the copy stays usable.
 */
fun Uri.toMutableBitmap(context: Context) =
    if (Build.VERSION.SDK_INT >= 28) {
        ImageDecoder.createSource(context.contentResolver, this)
            .let(ImageDecoder::decodeBitmap)
    } else {
        @Suppress("DEPRECATION")
        MediaStore.Images.Media.getBitmap(context.contentResolver, this)
    }.let { bitmap ->
        bitmap.copy(Bitmap.Config.ARGB_8888, true)
            .also { bitmap.recycle() }
    }
