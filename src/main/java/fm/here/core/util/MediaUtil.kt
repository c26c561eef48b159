/*
 * Reads size and frame data from videos with MediaMetadataRetriever, and deletes files only when
 * their path lies under the app cache directory. Each video helper creates its own retriever,
 * points it at the URI through this Context, reads what it needs and releases it, so no state is
 * shared between calls. The size helper returns a Compose Size. The thumbnail helper wraps its
 * outcome in a Result, but lets ordinary coroutine cancellation pass through.
 */
package fm.here.core.util

import android.content.Context
import android.graphics.Bitmap
import android.media.MediaMetadataRetriever
import android.net.Uri
import androidx.compose.ui.geometry.Size
import java.io.File
import java.util.concurrent.CancellationException
import kotlin.time.Duration
import kotlinx.coroutines.TimeoutCancellationException

/**
 * A missing or non-numeric width, height or rotation falls back to 0, so unreadable metadata
 * yields Size(0, 0) rather than an error, while a failing setDataSource still throws to the
 * caller.
 */
fun Context.getVideoSize(uri: Uri): Size {
    val retriever = MediaMetadataRetriever()
    try {
        retriever.setDataSource(this, uri)
    } catch (throwable: Throwable) {
        retriever.release()
        throw throwable
    }

    var videoWidth = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH)
        ?.toIntOrNull() ?: 0
    var videoHeight = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT)
        ?.toIntOrNull() ?: 0
    val rotationDegrees = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION)
        ?.toIntOrNull() ?: 0
    retriever.release()

    // If the video is rotated 90° or 270° and reported as landscape, swap width and height
    if (rotationDegrees == 90 || rotationDegrees == 270) {
        // For example, 1920x1080 with rotation 90 becomes 1080x1920, while 1080x1920 with rotation
        // 270 is left as it is, because only landscape-reported sizes are swapped.
        if (videoWidth > videoHeight) {
            val temp = videoWidth
            videoWidth = videoHeight
            videoHeight = temp
        }
    }

    return Size(videoWidth.toFloat(), videoHeight.toFloat())
}

fun Context.deleteFileFromCache(file: File): Boolean {
    // This is a plain prefix comparison of absolute paths, and on a mismatch it returns false
    // without touching the file.
    return if (file.absolutePath.startsWith(cacheDir.absolutePath)) {
        file.delete()
    } else {
        // Only allow access to the files from cache temp directory
        false
    }
}

/**
 * Extracts a thumbnail from the video at the specified URI.
 *
 * @param videoUri The content URI of the video.
 * @param duration Optional position in the video from which to read the thumbnail. Defaults to [Duration.ZERO].
 * @return A [Result] holding the extracted thumbnail, or a failure if an error occurs.
 */
suspend fun Context.getVideoThumbnail(
    videoUri: Uri,
    duration: Duration = Duration.ZERO
): Result<Bitmap> {
    return try {
        val retriever = MediaMetadataRetriever()
        val thumbnail = try {
            retriever.setDataSource(this, videoUri)
            // getFrameAtTime takes microseconds, so 2.5 seconds becomes 2,500,000, and
            // OPTION_NEXT_SYNC picks the sync frame at or after that time.
            val micros = duration.inWholeMicroseconds
            retriever.getFrameAtTime(micros, MediaMetadataRetriever.OPTION_NEXT_SYNC)
        } finally {
            retriever.release()
        }

        // A null frame is turned into an exception so that the generic Throwable catch reports it
        // as Result.failure.
        if (thumbnail == null) {
            throw IllegalStateException("Failed to extract thumbnail at: $duration")
        } else {
            Result.success(value = thumbnail)
        }
    } catch (exception: TimeoutCancellationException) {
        Result.failure(exception)
    } catch (exception: CancellationException) {
        throw exception
    } catch (throwable: Throwable) {
        Result.failure(throwable)
    }
}
