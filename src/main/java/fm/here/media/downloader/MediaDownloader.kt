/*
 * Downloads media through the system DownloadManager, copies each finished file into shared media
 * storage and publishes every outcome in one growing map. downloadMedia enqueues a request and
 * records its id in pendingDownloads. The receiver registered in init emits completed ids, which
 * the state flow resolves by querying the DownloadManager. On success the file is saved through
 * MediaStore on API 29 and above, or as a public file plus a media scan below that, and the
 * download entry is then removed. The receiver and scanner are set up in the constructor, so close
 * must be called to release them.
 */
package fm.here.media.downloader

import android.app.DownloadManager
import android.content.ContentValues
import android.content.Context
import android.content.IntentFilter
import android.media.MediaScannerConnection
import android.net.Uri
import android.os.Build
import android.os.Environment
import android.provider.MediaStore
import android.webkit.MimeTypeMap
import androidx.annotation.RequiresApi
import androidx.core.content.ContextCompat
import androidx.core.net.toUri
import java.io.File
import java.io.FileOutputStream
import kotlin.coroutines.cancellation.CancellationException
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.TimeoutCancellationException
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.mapNotNull
import kotlinx.coroutines.flow.runningFold
import kotlinx.coroutines.flow.stateIn
import timber.log.Timber

/**
 * Building an instance registers a broadcast receiver and connects the scanner at once, so every
 * instance needs a matching close call.
 */
public class MediaDownloader(
    private val context: Context,
    private val coroutineScope: CoroutineScope,
    private val downloadManager: DownloadManager,
    private val ioDispatcher: CoroutineDispatcher,
    private val mediaScannerConnection: MediaScannerConnection,
) {
    private val downloadCompleteReceiver = DownloadCompleteReceiver()
    /**
     * Maps DownloadManager ids to the item enqueued for them; an entry is removed only after a
     * successful save, and mapNotNull drops broadcasts whose id has no entry here.
     */
    private val pendingDownloads = mutableMapOf<Long, Downloadable>()

    init {
        // RECEIVER_EXPORTED lets the system's download-complete broadcast, which comes from
        // outside this app, reach the receiver.
        ContextCompat.registerReceiver(
            context,
            downloadCompleteReceiver,
            IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE),
            ContextCompat.RECEIVER_EXPORTED,
        )
        // Connected once here for the file-based save path and disconnected in close.
        mediaScannerConnection.connect()
    }

    /**
     * Each completed id becomes an item-to-result pair, and runningFold merges the pairs into one
     * map. Because map plus pair replaces an existing key, a later result for an equal
     * Downloadable overwrites the earlier one. For example, if ids 7 and 9 complete for A and B,
     * the value becomes {A: success(uri), B: failure(e)}. Eagerly starts collecting at once, so
     * broadcasts are handled even while nobody observes.
     */
    private val _downloadsStateFlow: StateFlow<Map<Downloadable, Result<Uri>>> =
        downloadCompleteReceiver
            .observe()
            .mapNotNull { downloadId ->
                val downloadable = pendingDownloads[downloadId] ?: return@mapNotNull null
                // Timeouts are reported as failures, any other cancellation is propagated
                val result: Result<Uri> = try {
                    // The query is filtered to this one id, and use closes the cursor even when a
                    // branch below throws.
                    downloadManager.query(DownloadManager.Query().setFilterById(downloadId)).use { cursor ->
                    cursor.moveToFirst()
                    val statusColumnIndex = cursor.getColumnIndex(DownloadManager.COLUMN_STATUS)
                    Result.success(
                        when (val status = cursor.getInt(statusColumnIndex)) {
                            DownloadManager.STATUS_SUCCESSFUL -> {
                                val uri = handleDownloadSuccess(context, downloadId, downloadable)
                                cursor.close()
                                uri
                            }

                            DownloadManager.STATUS_FAILED -> {
                                val colIndex = cursor.getColumnIndex(DownloadManager.COLUMN_REASON)
                                val failureReason = cursor.getInt(colIndex)
                                // error throws IllegalStateException, which the catch below turns
                                // into a failure carrying the DownloadManager reason code.
                                error("Error: $failureReason while trying to download $downloadable")
                            }

                            else -> error("Unexpected download status: $status while trying to download $downloadable")
                        }
                    )
                    }
                } catch (e: TimeoutCancellationException) {
                    // TimeoutCancellationException is a subclass of CancellationException, so this
                    // catch must come first or timeouts would be rethrown instead of reported.
                    Result.failure(e)
                } catch (e: CancellationException) {
                    // Rethrowing keeps the collecting coroutine cancellable; otherwise the
                    // Throwable catch would swallow cancellation.
                    throw e
                } catch (e: Throwable) {
                    Result.failure(e)
                }
                // Failures are logged and still emitted, so observers see them in the map.
                result.onFailure { error -> log.e(error, "Failed to download $downloadable") }
                    .let { downloadable to it }
            }
            .runningFold(emptyMap<Downloadable, Result<Uri>>()) { acc, value -> acc + value }
            .stateIn(coroutineScope, SharingStarted.Eagerly, emptyMap())

    /**
     * The value holds every result since construction, not only the latest one.
     */
    public fun observeCompletedDownloads(): StateFlow<Map<Downloadable, Result<Uri>>> = _downloadsStateFlow

    /**
     * Returns at once; the result appears later in observeCompletedDownloads under this same
     * downloadable.
     */
    public fun downloadMedia(downloadable: Downloadable) {
        val request = DownloadManager.Request(downloadable.uri).setTitle(downloadable.name)
        val downloadId: Long = downloadManager.enqueue(request)
        pendingDownloads[downloadId] = downloadable
    }

    /**
     * After this call the receiver gets no more completion broadcasts, so later completions add
     * nothing to the flow.
     */
    public fun close() {
        mediaScannerConnection.disconnect()
        context.unregisterReceiver(downloadCompleteReceiver)
    }


    /**
     * The copy runs first and the DownloadManager entry is removed only afterwards. If the copy
     * throws, both the download and its pendingDownloads entry remain.
     */
    private suspend fun handleDownloadSuccess(
        context: Context,
        downloadId: Long,
        downloadable: Downloadable
    ): Uri {
        val tempDownloadUri = downloadManager.getUriForDownloadedFile(downloadId)
        val downloadedMimeType = context.contentResolver.getType(tempDownloadUri)
        // The resolver's type may be null or not match the item kind. For example, a Video
        // reported as application/octet-stream becomes video/mp4 before the extension is looked
        // up.
        val mimeType = validateMimeType(downloadable, downloadedMimeType)
        val extension = MimeTypeMap.getSingleton().getExtensionFromMimeType(mimeType)
            ?: getDefaultExtensionFor(downloadable)

        // DIRECTORY_RECORDINGS exists only from API 31 (S), so voice notes fall back to the Music
        // directory on older devices.
        val directoryType = when (downloadable) {
            is Downloadable.Gif, is Downloadable.Image -> Environment.DIRECTORY_PICTURES
            is Downloadable.Video -> Environment.DIRECTORY_MOVIES
            is Downloadable.VoiceNote -> if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) Environment.DIRECTORY_RECORDINGS
            else Environment.DIRECTORY_MUSIC
        }

        // MediaStore RELATIVE_PATH and IS_PENDING are available from API 29 (Q); older devices
        // write the file directly.
        val persistedUri = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            saveViaMediaStore(
                downloadable = downloadable,
                downloadedUri = tempDownloadUri,
                extension = extension,
                directoryType = directoryType,
                mimeType = mimeType,
            )
        } else {
            saveInFiles(
                directoryType = directoryType,
                downloadable = downloadable,
                tempDownloadUri = tempDownloadUri,
                extension = extension,
                mimeType = mimeType,
            )
        }
        // Delete from the public download directory
        downloadManager.remove(downloadId)
        pendingDownloads.remove(downloadId)

        return persistedUri
    }

    /**
     * Copy the downloaded file into the public external storage directory of the given
     * [directoryType] and let the media scanner pick it up.
     */
    private suspend fun saveInFiles(
        directoryType: String,
        downloadable: Downloadable,
        tempDownloadUri: Uri,
        extension: String,
        mimeType: String?,
    ): Uri = withContext(ioDispatcher) {
        // Files end up under <public directory>/Here/<folderName>/<name>.<extension>.
        val hereDirectory = File(Environment.getExternalStoragePublicDirectory(directoryType), "Here")
        val publicDownloadsDirectory = File(
            hereDirectory,
            downloadable.folderName + File.separator,
        )
        val publicFile = File(publicDownloadsDirectory, "${downloadable.name}.$extension")
        // Canonical paths resolve any ".." or separators in folderName or name. For example,
        // folderName "../x" resolves beside Here, so require throws IllegalArgumentException,
        // which becomes a failure result.
        require(publicDownloadsDirectory.isWithin(hereDirectory) && publicFile.isWithin(publicDownloadsDirectory)) {
            "Target path for $downloadable is outside of ${hereDirectory.absolutePath}"
        }

        publicDownloadsDirectory.mkdirs()
        // If the file already exists, createNewFile returns false and FileOutputStream then
        // truncates it, so a same-named file is overwritten.
        publicFile.createNewFile()

        // If openInputStream returns null, nothing is copied, but the empty file is still scanned
        // and returned.
        context.contentResolver.openInputStream(tempDownloadUri).use { input ->
            FileOutputStream(publicFile).use { output ->
                input?.copyTo(output)
            }
        }
        // The scan adds the new file to the media index so gallery and player apps can list it.
        mediaScannerConnection.scanFile(publicFile.absolutePath, mimeType)

        publicFile.toUri()
    }

    /**
     * Copy the downloaded file into the public media collection, namely
     * [MediaStore.Images], [MediaStore.Video] or [MediaStore.Audio], depending on the
     * [downloadable] type.
     */
    @RequiresApi(Build.VERSION_CODES.Q)
    private suspend fun saveViaMediaStore(
        downloadable: Downloadable,
        downloadedUri: Uri,
        extension: String,
        directoryType: String,
        mimeType: String?,
    ): Uri = withContext(ioDispatcher) {
        val collection = when (downloadable) {
            is Downloadable.Gif, is Downloadable.Image -> MediaStore.Images.Media.getContentUri(
                MediaStore.VOLUME_EXTERNAL_PRIMARY
            )

            is Downloadable.VoiceNote -> MediaStore.Audio.Media.getContentUri(
                MediaStore.VOLUME_EXTERNAL_PRIMARY
            )

            is Downloadable.Video -> MediaStore.Video.Media.getContentUri(
                MediaStore.VOLUME_EXTERNAL_PRIMARY
            )
        }
        // Only folderName is checked here; both paths are relative and resolve against the same
        // working directory, so the prefix comparison still holds.
        val relativeBase = File(directoryType, "Here")
        require(File(relativeBase, downloadable.folderName).isWithin(relativeBase)) {
            "Target folder for $downloadable is outside of $relativeBase"
        }
        val contentDetails = ContentValues().apply {
            put(MediaStore.MediaColumns.DISPLAY_NAME, "${downloadable.name}.$extension")
            put(MediaStore.MediaColumns.MIME_TYPE, mimeType)
            // While IS_PENDING is 1, the new row is hidden from other apps until the copy finishes
            // and it is reset to 0 below.
            put(MediaStore.MediaColumns.IS_PENDING, 1)
            put(
                MediaStore.MediaColumns.RELATIVE_PATH,
                "$directoryType/Here/${downloadable.folderName}"
            )
        }

        val contentResolver = context.applicationContext.contentResolver
        // insert returns null when the row cannot be created, which is turned into an
        // IllegalStateException and then a failure result.
        val contentUri =
            contentResolver.insert(collection, contentDetails) ?: error("contentUri is null")

        try {
            contentResolver.openInputStream(downloadedUri)?.use { inputStream ->
                contentResolver.openOutputStream(contentUri)?.use { outputStream ->
                    inputStream.copyTo(outputStream)
                }
            }
        } catch (e: Throwable) {
            // The pending row is deleted so no half-written entry stays, and the error is rethrown
            // to become a failure result.
            contentResolver.delete(contentUri, null, null)
            throw e
        }

        // Clearing the values first means the update changes only IS_PENDING.
        contentDetails.clear()
        contentDetails.put(MediaStore.MediaColumns.IS_PENDING, 0)
        contentResolver.update(contentUri, contentDetails, null, null)
        contentUri
    }

    /**
     * Validates a given [mimeType] for a [Downloadable], if the [mimeType] passed is null or it is not
     * conform to the correct "anatomy" of the mimeType for the given downloadable of type
     * [Downloadable].
     *
     * If null is passed a sensible default is given
     */
    private fun validateMimeType(downloadable: Downloadable, mimeType: String?): String {
        // Only the top-level type prefix is checked. For a Gif, image/jpeg passes through
        // unchanged, while video/mp4 or null becomes image/gif.
        when (downloadable) {
            is Downloadable.Gif -> {
                if (mimeType == null || !mimeType.startsWith("image/")) {
                    return "image/gif"
                }
            }

            is Downloadable.Image -> {
                if (mimeType == null || !mimeType.startsWith("image/")) {
                    return "image/png"
                }
            }

            is Downloadable.Video -> {
                if (mimeType == null || !mimeType.startsWith("video/")) {
                    return "video/mp4"
                }
            }

            is Downloadable.VoiceNote -> {
                if (mimeType == null || !mimeType.startsWith("audio/")) {
                    return "audio/mp4"
                }
            }
        }

        return mimeType
    }

    private fun File.isWithin(directory: File): Boolean {
        val basePath = directory.canonicalPath
        val path = canonicalPath
        // Appending a separator stops sibling prefixes from matching, such as /a/Here2 against
        // /a/Here. trimEnd avoids a doubled separator when the base is the root.
        return path == basePath || path.startsWith(basePath.trimEnd(File.separatorChar) + File.separator)
    }

    /**
     * Used only when MimeTypeMap knows no extension for the validated type.
     */
    private fun getDefaultExtensionFor(downloadable: Downloadable): String {
        return when (downloadable) {
            is Downloadable.Gif -> "gif"
            is Downloadable.Image -> "png"
            is Downloadable.Video -> "mp4"
            is Downloadable.VoiceNote -> "m4a"
        }
    }

    companion object {
        /**
         * The getter builds a tagged tree on every access.
         */
        private val log: Timber.Tree get() = Timber.tag("MediaDownloader")
    }
}
