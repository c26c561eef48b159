/*
 * Removes image backgrounds from a Uri or Bitmap, returning failures as a Result.
 */
package fm.here.media.segmentation

import android.graphics.Bitmap
import android.net.Uri

interface ImageBackgroundRemoval {
  suspend fun removeBackground(uri: Uri): Result<Bitmap>
  suspend fun removeBackground(bitmap: Bitmap): Result<Bitmap>
}
