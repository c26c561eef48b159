/*
 * Reads pages of local media from the external MediaStore files collection, newest first by date
 * added, and turns each row into a LocalMedia image or video. Both public methods pick a selection
 * string and hand it to getData. getData runs the query on the injected dispatcher, skips offset
 * rows, reads up to limit rows and maps them through toLocalMedia. Errors come back inside a
 * Result. The companion's projection, selections and collection URI are used both by the query and
 * when building each item's content URI.
 */
package fm.here.api.features.gallery.service

import android.content.ContentUris
import android.content.Context
import android.database.Cursor
import android.net.Uri
import android.os.Build
import android.provider.MediaStore
import fm.here.api.features.gallery.data.LocalMedia
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.TimeoutCancellationException
import kotlinx.coroutines.withContext
import kotlin.time.DurationUnit
import kotlin.time.toDuration

class GalleryService(
    private val context: Context,
    private val ioDispatcher: CoroutineDispatcher
) {

    /**
     * Returns only rows whose media type is image.
     */
    suspend fun getImages(offset: Int, limit: Int): Result<List<LocalMedia>> {
        return getData(imageSelection, offset, limit)
    }

    /**
     * Returns image and video rows mixed, in one date-sorted sequence.
     */
    suspend fun getMedia(offset: Int, limit: Int): Result<List<LocalMedia>> {
        return getData(mediaSelection, offset, limit)
    }

    private suspend fun getData(
        selection: String,
        offset: Int,
        limit: Int
    ): Result<List<LocalMedia>> {
        return withContext(ioDispatcher) {
            // Timeouts and other errors become a failed Result; plain cancellation is rethrown.
            try {
                // A null cursor from the resolver becomes an empty success list below.
                val cursor = context.contentResolver.query(
                    mediaCollection,
                    mediaProjection,
                    selection,
                    null,
                    "${MediaStore.MediaColumns.DATE_ADDED} DESC"
                )

                // The cursor starts before the first row, so move(offset) lands on row offset-1
                // and the first moveToNext reads row offset. For example, offset 20 and limit 10
                // read rows 20 to 29.
                Result.success(
                    cursor?.use { cursor ->
                        cursor.move(offset)
                        return@use buildList {
                            // The size check runs after moveToNext, so the loop stops once limit
                            // items are collected. Rows that map to null still count toward limit,
                            // so filterNotNull can return fewer than limit items.
                            while (cursor.moveToNext() && size < limit) {
                                add(cursor.toLocalMedia())
                            }
                        }.filterNotNull()
                    } ?: emptyList()
                )
            } catch (e: TimeoutCancellationException) {
                // TimeoutCancellationException is a subclass of CancellationException, so this
                // catch must come first or timeouts would be rethrown.
                Result.failure(e)
            } catch (e: CancellationException) {
                throw e
            } catch (e: Throwable) {
                Result.failure(e)
            }
        }
    }

    private fun Cursor.toLocalMedia(): LocalMedia? {
        // The row's media type picks the LocalMedia subtype. Any other type yields null, which
        // getData drops.
        return when (getInt(getColumnIndexOrThrow(MediaStore.Files.FileColumns.MEDIA_TYPE))) {
            MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE -> {
                LocalMedia.LocalImage(
                    getContentUriMedia(getColumnIndexOrThrow(MediaStore.MediaColumns._ID)),
                    getString(getColumnIndexOrThrow(MediaStore.MediaColumns.DISPLAY_NAME)),
                    getInt(getColumnIndexOrThrow(MediaStore.MediaColumns.WIDTH)),
                    getInt(getColumnIndexOrThrow(MediaStore.MediaColumns.HEIGHT))
                )
            }

            // DURATION is stored in milliseconds and is read only for video rows.
            MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO -> {
                LocalMedia.LocalVideo(
                    getContentUriMedia(getColumnIndexOrThrow(MediaStore.MediaColumns._ID)),
                    getString(getColumnIndexOrThrow(MediaStore.MediaColumns.DISPLAY_NAME)),
                    getInt(getColumnIndexOrThrow(MediaStore.MediaColumns.WIDTH)),
                    getInt(getColumnIndexOrThrow(MediaStore.MediaColumns.HEIGHT)),
                    getLong(getColumnIndexOrThrow(MediaStore.MediaColumns.DURATION))
                        .toDuration(DurationUnit.MILLISECONDS)
                )
            }

            else -> null
        }
    }

    /**
     * Appends the row id to the same files collection URI that was queried.
     */
    private fun Cursor.getContentUriMedia(columnIndex: Int): Uri {
        return ContentUris.withAppendedId(
            mediaCollection,
            this.getLong(columnIndex)
        )
    }

    companion object {
        /**
         * The media type constants are put straight into the selection, so the query passes no
         * selection arguments.
         */
        private const val imageSelection: String =
            "${MediaStore.Files.FileColumns.MEDIA_TYPE}=${MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE}"
        private const val mediaSelection: String =
            "${MediaStore.Files.FileColumns.MEDIA_TYPE}=${MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE} OR ${MediaStore.Files.FileColumns.MEDIA_TYPE}=${MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO}"

        /**
         * DATE_ADDED is included for the sort order. DURATION is fetched for every row but read
         * only for videos.
         */
        private val mediaProjection = arrayOf(
            MediaStore.Images.ImageColumns._ID,
            MediaStore.Images.ImageColumns.DISPLAY_NAME,
            MediaStore.Images.ImageColumns.WIDTH,
            MediaStore.Images.ImageColumns.HEIGHT,
            MediaStore.Images.ImageColumns.DATE_ADDED,
            MediaStore.Video.VideoColumns.DURATION,
            MediaStore.Files.FileColumns.MEDIA_TYPE
        )

        /**
         * From Android Q onward the volume name comes from the VOLUME_EXTERNAL constant. Older
         * versions pass the literal name.
         */
        private val mediaCollection: Uri = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            MediaStore.Files.getContentUri(MediaStore.VOLUME_EXTERNAL)
        } else {
            MediaStore.Files.getContentUri("external")
        }
    }
}
