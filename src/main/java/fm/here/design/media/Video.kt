/*
 * Plays a video from the image loader's disk cache in a looping TextureView. Video asks the
 * source's image loader for the media up to six times and keeps the first disk cache snapshot
 * whose file is non-empty and readable. A MediaPlayer is created for that snapshot and wired to
 * the view's surface once the surface is ready. The player and the snapshot are both released when
 * the surface is destroyed. A lifecycle observer pauses playback on pause and restarts it on
 * resume. CoilNoopVideoDecoder returns a transparent placeholder for video sources instead of
 * decoding frames.
 */
package fm.here.design.media

import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.media.MediaPlayer
import android.view.Surface
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.key
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.viewinterop.AndroidView
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.compose.LocalLifecycleOwner
import coil.decode.DecodeResult
import coil.decode.Decoder
import coil.disk.DiskCache
import coil.request.CachePolicy
import coil.request.ErrorResult
import coil.request.ImageRequest
import coil.request.SuccessResult
import fm.here.design.util.ScaledTextureView
import fm.here.design.util.applyListener
import java.io.FileNotFoundException
import kotlinx.coroutines.delay
import okhttp3.internal.closeQuietly
import timber.log.Timber

@Suppress("UNUSED")
val CoilNoopVideoDecoder: Decoder.Factory = Decoder.Factory { sourceResult, _, _ ->
    object : Decoder {
        override suspend fun decode(): DecodeResult? {
            // Only sources whose MIME type starts with "video/" get the placeholder; returning
            // null leaves every other source to other decoders.
            return if (sourceResult.mimeType?.startsWith("video/") == true) {
                DecodeResult(drawable = ColorDrawable(Color.TRANSPARENT), isSampled = false)
            } else {
                // The source isn't a video.
                null
            }
        }
    }
}

private val log get() = Timber.tag("Video")

@Composable
fun Video(
    source: MediaSource,
    modifier: Modifier = Modifier,
    onVideoSizeChanged: (videoWidth: Int, videoHeight: Int) -> Unit,
) {
    val context = LocalContext.current
    val imageLoaders = LocalImageLoaders.current
    val imageLoader = imageLoaders.imageLoaderFor(source)

    // Holds the open snapshot that playback reads from; it stays open until surfaceDestroyed
    // closes it.
    val cachedFile = remember { mutableStateOf<DiskCache.Snapshot?>(null) }

    LaunchedEffect(source) {
        // Six attempts, i = 0 through 5, each waiting i seconds first, so the waits are 0, 1, 2,
        // 3, 4 and 5 seconds, 15 seconds in all.
        for (i in 0..5) {
            delay(1000L * i)
            // With the memory cache disabled, a success comes from the disk cache or the network,
            // so its diskCacheKey can point at a file.
            val result = imageLoader.execute(
                request = ImageRequest.Builder(context)
                    .data(source.toAsyncImageModel())
                    .memoryCachePolicy(CachePolicy.DISABLED)
                    .build()
            )

            when (result) {
                is SuccessResult -> {
                    val snapshot = if (result.diskCacheKey != null)
                        imageLoader.diskCache?.openSnapshot(result.diskCacheKey!!)
                    else
                        null

                    // A snapshot is kept only if its file has bytes and can be read; otherwise it
                    // is closed and the next attempt runs.
                    if (snapshot != null
                        && with(snapshot.data.toFile()) { length() > 0 && canRead() }
                    ) {
                        cachedFile.value = snapshot
                        break
                    } else if (result.diskCacheKey != null) {
                        log.e("Loaded a non-existing file from $source")
                        snapshot?.closeQuietly()
                    }
                }
                is ErrorResult -> {
                    // Logs only the first failure, so the retries stay quiet.
                    if (i == 0)
                        log.e("Loading failed with ${result.throwable::class.java.name}: ${result.throwable.message}")
                }
            }
        }
    }
    val snapshotToPlay = cachedFile.value
    // Keying on the snapshot gives each new snapshot its own MediaPlayer and view instead of
    // reusing the old player.
    if (snapshotToPlay != null) key(snapshotToPlay) {
        val mediaPlayer = remember { MediaPlayer() }
        AndroidView(
            factory = {
                ScaledTextureView(context).applyListener {
                    // Setup waits for the surface texture: surface, data source, looping, then an
                    // async prepare whose listener starts playback.
                    surfaceReady { surfaceTexture ->
                        mediaPlayer.setOnVideoSizeChangedListener { _, width, height ->
                            onVideoSizeChanged(width, height)
                        }
                        mediaPlayer.setSurface(Surface(surfaceTexture))

                        try {
                            mediaPlayer.setDataSource(
                                snapshotToPlay.data.toFile().absolutePath
                            )
                        } catch (_: FileNotFoundException) {
                            log.e("Failed to setDataSource: FileNotFoundException")
                            // If the file is missing, the player is left unprepared and nothing
                            // plays, but the surface callbacks stay in place.
                            return@surfaceReady
                        }
                        mediaPlayer.isLooping = true
                        mediaPlayer.setOnPreparedListener { mediaPlayer.start() }
                        mediaPlayer.prepareAsync()
                    }
                    surfaceDestroyed {
                        // Release must come before the snapshot closes, so the player is no longer
                        // reading the file when it is closed.
                        mediaPlayer.release()
                        snapshotToPlay.closeQuietly()
                        true
                    }
                }
            },
            modifier = modifier,
        )

        val lifecycleOwner = LocalLifecycleOwner.current
        DisposableEffect(lifecycleOwner, mediaPlayer) {
            // Records whether this observer paused the player, so ON_RESUME restarts only playback
            // that ON_PAUSE interrupted.
            var wasPaused = false
            val observer = LifecycleEventObserver { _, event ->
                when (event) {
                    Lifecycle.Event.ON_PAUSE -> {
                        if (mediaPlayer.isPlaying) {
                            wasPaused = true
                            mediaPlayer.pause()
                        }
                    }
                    Lifecycle.Event.ON_RESUME -> {
                        if (wasPaused) {
                            wasPaused = false
                            mediaPlayer.start()
                        }
                    }
                    else -> Unit
                }
            }
            lifecycleOwner.lifecycle.addObserver(observer)
            // Runs when the lifecycle owner or the player changes, or when the video leaves
            // composition.
            onDispose {
                lifecycleOwner.lifecycle.removeObserver(observer)
            }
        }
    }
}
