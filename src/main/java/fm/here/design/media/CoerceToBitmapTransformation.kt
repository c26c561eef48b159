/*
 * Coil transformation that returns an immutable RGB_565 copy of each bitmap, dropping alpha and
 * using two bytes per pixel.
 */
package fm.here.design.media

import android.graphics.Bitmap

import coil.size.Size
import coil.transform.Transformation

internal object CoerceToBitmapTransformation : Transformation {

    override val cacheKey: String
        get() = "CoerceToBitmap"

    override suspend fun transform(input: Bitmap, size: Size): Bitmap =
        input.copy(Bitmap.Config.RGB_565, false)
}
