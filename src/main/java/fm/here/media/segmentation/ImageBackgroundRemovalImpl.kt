/*
 * Cuts the background out of a still image with an on-device selfie segmentation model. Both
 * removeBackground overloads switch to the default dispatcher, run cutOut, and wrap any error
 * except ordinary cancellation in a failed Result. cutOut gets a per-pixel category mask from
 * processImage. It clears every non-zero pixel to transparent in the input bitmap itself and
 * rejects results that are almost entirely transparent.
 */
package fm.here.media.segmentation

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Color
import android.net.Uri
import com.google.mediapipe.framework.image.BitmapImageBuilder
import com.google.mediapipe.framework.image.ByteBufferExtractor
import com.google.mediapipe.framework.image.MPImage
import com.google.mediapipe.tasks.core.BaseOptions
import com.google.mediapipe.tasks.vision.core.RunningMode
import com.google.mediapipe.tasks.vision.imagesegmenter.ImageSegmenter
import fm.here.base.util.toMutableBitmap
import java.nio.ByteBuffer
import java.util.concurrent.CancellationException
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.TimeoutCancellationException
import kotlinx.coroutines.withContext

class ImageBackgroundRemovalImpl(
  private val context: Context,
  private val defaultDispatcher: CoroutineDispatcher,
) : ImageBackgroundRemoval {

  private val options =
    ImageSegmenter.ImageSegmenterOptions.builder()
      .setBaseOptions(BaseOptions.builder().setModelAssetPath("selfie_segmenter.tflite").build())
      .setRunningMode(RunningMode.IMAGE)
      .setOutputCategoryMask(true)
      .setOutputConfidenceMasks(false)
      .build()

  /**
   * The segmenter is built on first use, so the model loads on the dispatcher thread of the first
   * call.
   */
  private val imageSegmenter by lazy { ImageSegmenter.createFromOptions(context, options) }

  override suspend fun removeBackground(uri: Uri): Result<Bitmap> =
    withContext(defaultDispatcher) {
      try {
        Result.success(cutOut(uri.toMutableBitmap(context)))
      } catch (e: TimeoutCancellationException) {
        Result.failure(e)
      } catch (e: CancellationException) {
        throw e
      } catch (e: Throwable) {
        Result.failure(e)
      }
    }

  override suspend fun removeBackground(bitmap: Bitmap): Result<Bitmap> =
    withContext(defaultDispatcher) {
      try {
        Result.success(cutOut(bitmap))
      } catch (e: TimeoutCancellationException) {
        Result.failure(e)
      } catch (e: CancellationException) {
        throw e
      } catch (e: Throwable) {
        Result.failure(e)
      }
    }

  /**
   * This mutates and returns the given bitmap, so the bitmap must be mutable. setPixels on an
   * immutable one throws and becomes a failed Result.
   */
  private fun cutOut(sourceBitmap: Bitmap): Bitmap {
    val categoryMask = processImage(sourceBitmap)
    // load original bitmap as pixels
    val width = sourceBitmap.width
    val pixels = IntArray(sourceBitmap.width * sourceBitmap.height)
    sourceBitmap.getPixels(pixels, 0, width, 0, 0, width, sourceBitmap.height)
    var transparentPixels = 0

    // loop the mask buffer and make empty pixel in the original bitmap
    val min = minOf(categoryMask.limit(), pixels.size)
    for (i in 0 until min) {
      val bufferValue = categoryMask[i].toUByte().toInt()
      if (bufferValue != 0) {
        pixels[i] = Color.TRANSPARENT
        transparentPixels++
      }
    }

    // For example, a 1000x1000 image with 960,000 non-zero mask bytes gives 0.96 > 0.95 and fails.
    if ((transparentPixels.toFloat() / categoryMask.limit()) > STICKER_TRANSPARENCY_THRESHOLD) {
      error("Failed to generate a proper sticker")
    }

    // write the masked pixels back into the source bitmap
    sourceBitmap.setPixels(pixels, 0, width, 0, 0, width, sourceBitmap.height)
    sourceBitmap.setHasAlpha(true)
    return sourceBitmap
  }

  private fun processImage(bitmap: Bitmap): ByteBuffer {
    val mpImage = BitmapImageBuilder(bitmap).build()
    val imageSegmenterResult = imageSegmenter.segment(mpImage)
    // The category mask is present because the options request it.
    val categoryMask: MPImage = imageSegmenterResult.categoryMask().get()
    return ByteBufferExtractor.extract(categoryMask)
  }

  companion object {
    private const val STICKER_TRANSPARENCY_THRESHOLD = 0.95f
  }
}
