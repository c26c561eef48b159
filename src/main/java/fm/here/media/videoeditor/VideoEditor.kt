/*
 * Reads a video's metadata and frames through a lazily created MediaMetadataRetriever, and
 * re-encodes a clipped copy to H.264 through a Media3 Transformer. Width, height, rotation and
 * duration are read lazily from the retriever and feed getScaledSize. Both thumbnail extraction
 * and export use getScaledSize to fit their output inside a square of the requested size.
 * Thumbnails are decoded on the default dispatcher, while export runs on the main dispatcher and
 * writes into a temp file created when the instance is constructed. progress polls the running
 * transformer, and cancel stops it and deletes that file.
 */
package fm.here.media.videoeditor

import android.content.Context
import android.graphics.Bitmap
import android.media.MediaMetadataRetriever
import android.net.Uri
import android.os.Build
import android.util.Size
import androidx.core.net.toUri
import androidx.core.util.component1
import androidx.core.util.component2
import androidx.media3.common.Effect
import androidx.media3.common.MediaItem
import androidx.media3.common.MimeTypes
import androidx.media3.effect.FrameDropEffect
import androidx.media3.effect.Presentation
import androidx.media3.transformer.EditedMediaItem
import androidx.media3.transformer.Effects
import androidx.media3.transformer.ExportException
import androidx.media3.transformer.ExportResult
import androidx.media3.transformer.ProgressHolder
import androidx.media3.transformer.Transformer
import androidx.media3.transformer.Composition
import java.io.File
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import kotlin.time.Duration
import kotlin.time.Duration.Companion.milliseconds
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.TimeoutCancellationException
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.asFlow
import kotlinx.coroutines.flow.mapNotNull
import kotlinx.coroutines.flow.runningFold
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withContext
import timber.log.Timber

class VideoEditor(
    context: Context,
    private val defaultDispatcher: CoroutineDispatcher,
    private val mainDispatcher: CoroutineDispatcher,
    private val mediaUri: Uri,
) {
    private val mediaMetadataRetriever: MediaMetadataRetriever
            by lazy {
                MediaMetadataRetriever().apply {
                    // If setDataSource throws, the retriever is released and the error rethrown,
                    // so the lazy stays uninitialized and the next access tries again with a new
                    // retriever.
                    try {
                        setDataSource(context, mediaUri)
                    } catch (throwable: Throwable) {
                        release()
                        throw throwable
                    }
                }
            }
    /**
     * Created eagerly, so every instance makes one temp file even if export is never called;
     * cancel deletes it, and nothing here recreates it.
     */
    internal val outputFile = File.createTempFile("videoEdit", ".mp4", context.cacheDir)
    private val progressHolder = ProgressHolder()
    private val transformer: Transformer by lazy {
        Transformer.Builder(context)
            .setVideoMimeType(MimeTypes.VIDEO_H264)
            .build()
    }

    /**
     * Missing or non-numeric metadata gives 0, which getScaledSize treats as an unknown size.
     */
    private val width by lazy {
        mediaMetadataRetriever
            .extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH)
            ?.toIntOrNull() ?: 0
    }

    private val height by lazy {
        mediaMetadataRetriever
            .extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT)
            ?.toIntOrNull() ?: 0
    }

    private val rotation by lazy {
        mediaMetadataRetriever
            .extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION)
            ?.toIntOrNull() ?: 0
    }

    /**
     * Milliseconds from metadata; if it is 0, every timestamp produced by getThumbnails is 0.
     */
    private val duration: Int by lazy {
        mediaMetadataRetriever
            .extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION)
            ?.toIntOrNull() ?: 0
    }

    suspend fun getThumbnailFor(duration: Duration, thumbnailSize: Int): Result<Bitmap> =
        withContext(defaultDispatcher) {
            val (scaledWidth, scaledHeight) = getScaledSize(thumbnailSize)
            try {
                // From API 27 the retriever scales the frame itself; older versions decode the
                // full frame, scale a copy and recycle the full-size bitmap.
                val thumbnail = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O_MR1) {
                    mediaMetadataRetriever.getScaledFrameAtTime(
                        duration.inWholeMicroseconds,
                        MediaMetadataRetriever.OPTION_NEXT_SYNC,
                        scaledWidth,
                        scaledHeight
                    )
                } else {
                    mediaMetadataRetriever.getFrameAtTime(
                        duration.inWholeMicroseconds,
                        MediaMetadataRetriever.OPTION_NEXT_SYNC
                    )?.run {
                        val scaledBitmap = Bitmap.createScaledBitmap(this, scaledWidth, scaledHeight, false)
                        recycle()
                        scaledBitmap
                    }
                }
                // A null frame makes checkNotNull throw IllegalStateException, which the last
                // catch turns into a failure.
                Result.success(checkNotNull(thumbnail) { "Failed to extract thumbnail at: $duration" })
            } catch (e: TimeoutCancellationException) {
                Result.failure(e)
            } catch (e: CancellationException) {
                throw e
            } catch (e: Throwable) {
                Result.failure(e)
            }
        }

    fun getThumbnails(count: Int, thumbnailSize: Int): Flow<Map<Duration, Bitmap>> {
        // Evenly spaced with integer division: duration 10000 and count 4 give 0, 2500, 5000 and
        // 7500 ms. A count of zero or less leaves the range empty, so the division never runs.
        val durations = (0..<count)
            .map { index -> (duration / count * index).milliseconds }
            .asFlow()
        // Frames that fail are dropped; runningFold first emits the empty map and then each
        // growing map, so collectors see thumbnails arrive one at a time.
        return durations
            .mapNotNull { duration ->
                getThumbnailFor(duration = duration, thumbnailSize = thumbnailSize)
                    .getOrNull()
                    ?.let { bitmap -> duration to bitmap }
            }
            .runningFold(emptyMap<Duration, Bitmap>()) { thumbnails, thumbnail -> thumbnails + thumbnail }
    }

    val progress: Int
        get() {
            // The state returned by getProgress is ignored, so the holder keeps its previous value
            // when no progress is available.
            transformer.getProgress(progressHolder)
            return progressHolder.progress
        }

    suspend fun export(
        frameRate: Int,
        size: Int,
        startPosition: Duration,
        endPosition: Duration,
    ): Result<Uri> =
        withContext(mainDispatcher) {
            val mediaItem = MediaItem.Builder()
                .setUri(mediaUri)
                .setClippingConfiguration(
                    MediaItem.ClippingConfiguration.Builder()
                        .setStartPositionMs(startPosition.inWholeMilliseconds)
                        .setEndPositionMs(endPosition.inWholeMilliseconds)
                        .build()
                )
                .build()

            val effects = mutableListOf<Effect>()
            // Frames are dropped to approach the requested rate before any scaling.
            effects += FrameDropEffect.createDefaultFrameDropEffect(frameRate.toFloat())
            val (width, height) = getScaledSize(size)
            // At 90 or 270 degrees the displayed frame has swapped sides. For example, 1920x1080
            // at 90 with size 720 targets 405x720 and is compared against 1080x1920, so the
            // Presentation is added.
            val isSideways = rotation == 90 || rotation == 270
            val sourceWidth = if (isSideways) this@VideoEditor.height else this@VideoEditor.width
            val sourceHeight = if (isSideways) this@VideoEditor.width else this@VideoEditor.height
            // Only scale when the target fits within the source resolution
            if (width <= sourceWidth && height <= sourceHeight) {
                effects += Presentation.createForWidthAndHeight(width, height, Presentation.LAYOUT_SCALE_TO_FIT)
            }
            val editedMediaItem = EditedMediaItem.Builder(mediaItem)
                .setEffects(Effects(emptyList(), effects))
                .build()

            // Held outside the coroutine so the catch blocks can detach it when the wait is
            // cancelled.
            var listener: Transformer.Listener? = null
            try {
                val uri = suspendCancellableCoroutine<Uri> { continuation ->
                    transformer.start(editedMediaItem, outputFile.absolutePath)
                    transformer.addListener(object : Transformer.Listener {
                        // Each callback resumes the continuation once and then detaches itself so
                        // later exports don't reach it.
                        override fun onCompleted(composition: Composition, exportResult: ExportResult) {
                            continuation.resume(outputFile.toUri())
                            transformer.removeListener(this)
                        }

                        override fun onError(
                            composition: Composition,
                            exportResult: ExportResult,
                            exportException: ExportException,
                        ) {
                            log.w(exportException)
                            log.e("Failed to export video")
                            continuation.resumeWithException(exportException)
                            transformer.removeListener(this)
                        }
                    }.also { listener = it })
                }
                Result.success(uri)
            } catch (e: TimeoutCancellationException) {
                listener?.let(transformer::removeListener)
                transformer.cancel()
                Result.failure(e)
            } catch (e: CancellationException) {
                listener?.let(transformer::removeListener)
                transformer.cancel()
                throw e
            } catch (e: Throwable) {
                Result.failure(e)
            }
        }

    fun cancel() {
        // Stops any running export and deletes its output; later exports write to the same path.
        transformer.cancel()
        outputFile.delete()
    }

    private fun getScaledSize(maxSize: Int): Size {
        // With an unknown dimension the result is a square of maxSize.
        if (height == 0 || width == 0) {
            return Size(maxSize, maxSize)
        }
        // The short side over the long side is always at most 1. For example, 1920x1080 gives
        // 0.5625.
        val aspectRatio = minOf(width, height).toFloat() / maxOf(width, height)
        // isRotated is true when rotation is neither 90 nor 270. Then 1920x1080 with maxSize 300
        // gives 300x168. A square source matches no branch until the last one and stays square.
        val isRotated = !(rotation == 90 || rotation == 270)
        return when {
            isRotated && width > height -> Size(maxSize, (maxSize * aspectRatio).toInt())
            isRotated && width < height -> Size((maxSize * aspectRatio).toInt(), maxSize)
            /*
             * video is recorded in portrait mode, and the metadata is set to 90 or 270 to denote
             * it was recorded in a rotated state
             */
            width > height -> Size((maxSize * aspectRatio).toInt(), maxSize)
            else -> Size(maxSize, (maxSize * aspectRatio).toInt())
        }
    }

    companion object {
        /**
         * The getter builds a freshly tagged tree on every access.
         */
        private val log: Timber.Tree get() = Timber.tag("VideoEditor")
    }
}
