/*
 * Wraps a VideoPlayer as Compose state for a single video URI, so the UI can read playback state,
 * position, duration, aspect ratio and mute and loop flags, and forward user actions back to the
 * player. Creating a VideoState starts playback and launches flows in the caller's scope that copy
 * player events into snapshot state, and the reverse for mute. Seeking is a two-step protocol:
 * onSeeking calls during a drag, then onSeekFinished. rememberVideoState ties one player to a
 * composition, pausing and resuming on lifecycle stop and start and closing the player on
 * disposal.
 */
package fm.here.ui.features.mediaviewer.video

import android.net.Uri
import android.view.Surface
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.runtime.snapshotFlow
import androidx.compose.ui.platform.LocalContext
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.compose.LifecycleEventEffect
import fm.here.base.coroutines.tickerFlow
import fm.here.media.mediaplayer.MediaPlaybackState
import fm.here.media.mediaplayer.VideoPlayer
import kotlin.time.Duration
import kotlin.time.Duration.Companion.milliseconds
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.emitAll
import kotlinx.coroutines.flow.filter
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.flow.transformLatest

class VideoState(
    private val videoPlayer: VideoPlayer,
    private val videoUri: Uri,
    coroutineScope: CoroutineScope
) {
    /**
     * Every collector is launched in the supplied scope, so updates stop only when that scope is
     * cancelled.
     */
    init {
        videoPlayer.play(videoUri)

        // Player states that arrive while the user is seeking are dropped, so mediaPlayerState
        // keeps the value it had before the drag began.
        videoPlayer.observe()
            .filter { !isSeeking }
            .onEach { mediaPlayerState = it }
            .launchIn(coroutineScope)

        videoPlayer.videoSize()
            .onEach {
                // Both sides are clamped to at least 1 to avoid dividing by zero on a 0x0 size.
                // For example, 1920x1080 gives about 1.78.
                videoAspectRatio = it.width.coerceAtLeast(1) / it.height.coerceAtLeast(1).toFloat()
            }
            .launchIn(coroutineScope)

        // videoDuration stays ZERO until the player first reports a prepared state, and is then
        // read from mediaDuration.
        snapshotFlow { mediaPlayerState.isPrepared }
            .filter { it }
            .onEach {
                videoDuration = videoPlayer.mediaDuration
            }
            .launchIn(coroutineScope)

        // While playing, poll the player position every 50 ms unless the user is seeking.
        snapshotFlow { mediaPlayerState is MediaPlaybackState.Playing }
            .filter { it }
            .transformLatest {
                emitAll(tickerFlow(50.milliseconds))
            }
            .filter { !isSeeking }
            .map { videoPlayer.currentPlaytime }
            .onEach { currentPlayTime = it }
            .launchIn(coroutineScope)

        // Pushes every change of isMuted to the player as volume 0 or 1, including the initial
        // false value.
        snapshotFlow { isMuted }
            .onEach {
                videoPlayer.volume = if (it) 0f else 1f
            }
            .launchIn(coroutineScope)
    }

    var isSeeking by mutableStateOf(false)
        private set

    var isLooping by mutableStateOf(false)
        private set

    var currentPlayTime by mutableStateOf(Duration.ZERO)
        private set

    var videoDuration by mutableStateOf(Duration.ZERO)
        private set

    var mediaPlayerState by mutableStateOf<MediaPlaybackState>(MediaPlaybackState.Idle)
        private set

    val isLoading by derivedStateOf {
        mediaPlayerState is MediaPlaybackState.Loading
    }

    var isMuted: Boolean by mutableStateOf(false)
        private set

    var videoAspectRatio by mutableFloatStateOf(1f)
        private set

    val isPlaying by derivedStateOf {
        mediaPlayerState is MediaPlaybackState.Playing
    }

    fun onSurfaceReady(surface: Surface) {
        videoPlayer.setSurface(surface)
    }

    fun togglePlayback() {
        if (isPlaying) {
            videoPlayer.pause()
        } else {
            // Resuming goes through play with the same URI rather than a separate resume call.
            videoPlayer.play(videoUri)
        }
    }

    fun toggleAudio() {
        if (isMuted) {
            videoPlayer.volume = 1f
        } else {
            videoPlayer.volume = 0f
        }
        isMuted = !isMuted
    }

    fun toggleLooping() {
        isLooping = !isLooping
        // The local flag is flipped first and then copied to the player's replay setting, so the
        // two stay equal.
        videoPlayer.replay = isLooping
    }

    fun onSeeking(seekPosition: Float) {
        isSeeking = true
        if (isPlaying) {
            videoPlayer.pause()
        }

        // seekPosition is a fraction of the duration. With 0.25 and 8000 ms, the position becomes
        // 2000 ms, and the slider shows it at once.
        currentPlayTime = (videoDuration.inWholeMilliseconds * seekPosition).toInt().milliseconds
        videoPlayer.seekTo(currentPlayTime)
    }

    fun onSeekFinished() {
        isSeeking = false
        // Playback restarts after any seek, even if the video was paused before the drag.
        videoPlayer.play(videoUri)
    }

    fun onLifecycleStart() = videoPlayer.play(videoUri)

    fun onLifecycleStop() {
        if (isPlaying) {
            videoPlayer.pause()
        }
    }
}

@Composable
fun rememberVideoState(videoUri: Uri): VideoState {
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    // Remembered so recompositions reuse one player, which the DisposableEffect below closes when
    // this leaves the composition.
    val videoPlayer = remember { VideoPlayer(context) }

    val videoState = remember {
        VideoState(
            videoPlayer,
            videoUri,
            scope,
        )
    }

    LifecycleEventEffect(Lifecycle.Event.ON_START) { videoState.onLifecycleStart() }
    LifecycleEventEffect(Lifecycle.Event.ON_STOP) { videoState.onLifecycleStop() }

    DisposableEffect(Unit) {
        onDispose {
            videoPlayer.close()
        }
    }

    return videoState
}
