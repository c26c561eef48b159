/*
 * Uploads content to Firebase Storage and resolves download URLs for it, at a location each caller
 * picks by applying a lambda to the root reference. Each method awaits Firebase tasks as
 * coroutines and wraps the outcome in a Result. Timeouts and other errors become failures, while
 * plain cancellation is rethrown so the caller's scope still cancels. Uploads run on the injected
 * IO dispatcher and go under a fresh random UUID child, so repeated uploads to one location don't
 * overwrite each other.
 */
package fm.here.api.features

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Bitmap.CompressFormat
import android.graphics.BitmapFactory
import android.net.Uri

import com.google.firebase.storage.FirebaseStorage
import com.google.firebase.storage.StorageMetadata
import com.google.firebase.storage.StorageReference

import fm.here.api.config.Config
import fm.here.api.data.ImageSize
import fm.here.api.data.Url
import fm.here.api.data.toIntValue
import fm.here.base.util.toMutableBitmap

import java.io.ByteArrayOutputStream
import java.util.UUID
import java.util.concurrent.CancellationException

import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.TimeoutCancellationException
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.tasks.await
import kotlinx.coroutines.withContext

class FirebaseStorageService(
  private val context: Context,
  private val imageSizes: Config.ImageSizes,
  private val ioDispatcher: CoroutineDispatcher,
  private val storage: FirebaseStorage,
) {
  /**
   * Lists the location and then fetches every item's download URL concurrently. The outer Result
   * fails only when listing fails; each item gets its own Result, so one bad URL doesn't sink the
   * rest. Only listed items are resolved, not prefixes.
   */
  suspend fun list(
    location: StorageReference.() -> StorageReference,
  ): Result<List<Result<Url>>> =
    try {
      val listResult = storage.reference
        .location()
        .listAll()
        .await()

      Result.success(
        coroutineScope {
          listResult.items.map { reference ->
            async {
              // awaitAll keeps the order of listResult.items, so results line up with the listing.
              try {
                val downloadUrl = reference
                  .downloadUrl
                  .await()

                Result.success(Url(downloadUrl.toString()))
              } catch (e: TimeoutCancellationException) {
                Result.failure(e)
              } catch (e: CancellationException) {
                // Rethrowing lets coroutineScope and the caller see the cancellation.
                throw e
              } catch (e: Throwable) {
                Result.failure(e)
              }
            }
          }.awaitAll()
        },
      )
    } catch (e: TimeoutCancellationException) {
      Result.failure(e)
    } catch (e: CancellationException) {
      throw e
    } catch (e: Throwable) {
      Result.failure(e)
    }

  /**
   * The download URL is requested only after putFile completes, since the object must exist first.
   */
  suspend fun upload(
    data: Uri,
    baseLocation: StorageReference.() -> StorageReference,
  ): Result<Url> =
    withContext(ioDispatcher) {
      try {
        val reference = storage
          .reference
          .baseLocation()
          .child("${UUID.randomUUID()}")

        reference
          .putFile(data, metadata())
          .await()

        Result.success(Url(reference.downloadUrl.await().toString()))
      } catch (e: TimeoutCancellationException) {
        Result.failure(e)
      } catch (e: CancellationException) {
        throw e
      } catch (e: Throwable) {
        Result.failure(e)
      }
    }

  /**
   * Stores the image at baseLocation/<uuid>, or baseLocation/<uuid>/fileName when a name is given.
   * JPEGs are re-encoded, and all other types are uploaded unchanged without the cache metadata.
   * The returned width and height are those of the stored image.
   */
  @Suppress("MagicNumber")
  suspend fun uploadImage(
    data: Uri,
    fileName: String? = null,
    size: ImageSize = ImageSize.FullResolution,
    baseLocation: StorageReference.() -> StorageReference,
  ): Result<UploadImageResult> =
    withContext(ioDispatcher) {
      try {
        val baseReference = storage
          .reference
          .baseLocation()
          .child(UUID.randomUUID().toString())
          .let { reference -> if (fileName != null) reference.child(fileName) else reference }

        // A null type from the resolver takes the non-JPEG branch.
        val mimeType = context.contentResolver.getType(data)
        val imageWidth: Int
        val imageHeight: Int

        // if normal jpg then resize
        if (mimeType == "image/jpeg") {
          val (width, height) = data
            .toMutableBitmap(context)
            .let { currentBitmap ->

              val resolution = size.toIntValue(imageSizes)

              // only scale to lower resolution
              val scaledBitmap = if (currentBitmap.width > resolution || currentBitmap.height > resolution) {
                // Example: with resolution 1080, a 4000x3000 image becomes 1080x810, while 800x600
                // is kept as is.
                currentBitmap.scaleTo(resolution)
              } else {
                currentBitmap
              }

              // upload
              ByteArrayOutputStream()
                .use { byteArrayOutputStream ->
                  scaledBitmap
                    .compress(CompressFormat.JPEG, 100, byteArrayOutputStream)

                  baseReference
                    .putBytes(byteArrayOutputStream.toByteArray(), metadata())
                    .await()
                }

              // Reports the dimensions of the bitmap actually uploaded, after any scaling.
              scaledBitmap.width to scaledBitmap.height
            }

          imageWidth = width
          imageHeight = height
        } else {
          // just read width/height
          val metadata =
            BitmapFactory.Options().apply {
              // Decodes only the header, so no pixel memory is allocated and just outWidth and
              // outHeight are filled.
              inJustDecodeBounds = true
            }

          context.contentResolver
            .openInputStream(data)
            ?.use { inputStream ->
              BitmapFactory.decodeStream(inputStream, null, metadata)
            }

          // If the stream can't be opened or decoded, the sizes stay non-positive; the thrown
          // IllegalStateException becomes a failure before anything is uploaded.
          check(metadata.outWidth > 0 && metadata.outHeight > 0)

          baseReference
            .putFile(data)
            .await()

          imageWidth = metadata.outWidth
          imageHeight = metadata.outHeight
        }

        val result =
          UploadImageResult(
            Url(
              baseReference
                .downloadUrl
                .await()
                .toString(),
            ),
            imageWidth,
            imageHeight,
          )

        Result.success(result)
      } catch (e: TimeoutCancellationException) {
        Result.failure(e)
      } catch (e: CancellationException) {
        throw e
      } catch (e: Throwable) {
        Result.failure(e)
      }
    }

  /**
   * Uploads the bitmap at its own size without scaling, and leaves it unrecycled for the caller.
   * PNG keeps the alpha channel and ignores the quality value; otherwise the bitmap is encoded as
   * JPEG at quality 100.
   */
  suspend fun uploadImage(
    bitmap: Bitmap,
    fileName: String? = null,
    withTransparency: Boolean = false,
    baseLocation: StorageReference.() -> StorageReference,
  ): Result<UploadImageResult> =
    withContext(ioDispatcher) {
      try {
        val baseReference = storage
          .reference
          .baseLocation()
          .child(UUID.randomUUID().toString())
          .let { reference -> if (fileName != null) reference.child(fileName) else reference }

        ByteArrayOutputStream()
          .use { byteArrayOutputStream ->
            if (withTransparency) {
              bitmap
                .compress(CompressFormat.PNG, 0, byteArrayOutputStream)
            } else {
              bitmap
                .compress(CompressFormat.JPEG, 100, byteArrayOutputStream)
            }

            baseReference
              .putBytes(byteArrayOutputStream.toByteArray(), metadata())
              .await()
          }

        Result.success(
          UploadImageResult(
            Url(
              baseReference
                .downloadUrl
                .await()
                .toString(),
            ),
            bitmap.width,
            bitmap.height,
          ),
        )
      } catch (e: TimeoutCancellationException) {
        Result.failure(e)
      } catch (e: CancellationException) {
        throw e
      } catch (e: Throwable) {
        Result.failure(e)
      }
    }

  /**
   * Keeps the aspect ratio and fits the longer side to imageSize; a square goes to the else
   * branch. Example: 3000x4000 at 1080 gives (3000/4000*1080)=810 by 1080.
   */
  private fun Bitmap.scaleTo(imageSize: Int): Bitmap {
    val (scaledWidth, scaledHeight) =
      if (width > height) {
        imageSize to (height.toFloat() / width * imageSize).toInt()
      } else {
        (width.toFloat() / height * imageSize).toInt() to imageSize
      }

    val scaledBitmap = Bitmap.createScaledBitmap(this, scaledWidth, scaledHeight, true)
    // Recycles the source, so callers must use only the returned bitmap afterwards.
    this.recycle()

    return scaledBitmap
  }

  /**
   * Lets clients cache for 30 days (2592000 s) and shared caches for 1 day (86400 s).
   */
  private fun metadata(): StorageMetadata =
    StorageMetadata
      .Builder()
      .setCacheControl("public, max-age=2592000, s-maxage=86400")
      .build()
}
