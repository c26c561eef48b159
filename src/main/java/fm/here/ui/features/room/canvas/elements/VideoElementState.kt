/*
 * Keeps Compose-observable state for one video board element and drives a VideoPlayer from it. At
 * construction it launches three flows in the given scope: two copy the player's playback state
 * and video size into snapshot state, and one restarts playback whenever the source URI changes.
 * update() supplies the URIs from the board element, while the toggle and lifecycle methods send
 * play, pause and volume commands to the player. Playback begins muted, with the player's replay
 * flag set.
 */
package fm.here.ui.features.room.canvas.elements

import android.graphics.SurfaceTexture
import android.net.Uri
import android.view.Surface
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.runtime.snapshotFlow
import fm.here.core.data.toUri
import fm.here.core.features.board.data.BoardElement
import fm.here.media.mediaplayer.MediaPlaybackState
import fm.here.media.mediaplayer.VideoPlayer
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach

internal class VideoElementState(
    private val videoPlayer: VideoPlayer,
    coroutineScope: CoroutineScope,
) {
    var videoThumbnail: Uri? by mutableStateOf(null)
        private set

    var mediaPlayerState: MediaPlaybackState by mutableStateOf(MediaPlaybackState.Idle)
        private set

    var isMuted: Boolean by mutableStateOf(true)
        private set

    /**
     * Loading counts as playing, so togglePlayback and onLifecycleStop pause a video that is still
     * loading instead of calling play again.
     */
    val isPlaying by derivedStateOf { mediaPlayerState is MediaPlaybackState.Playing || mediaPlayerState is MediaPlaybackState.Loading }

    var videoAspectRatio: Float by mutableFloatStateOf(1f)
        private set

    private var videoUri: Uri? by mutableStateOf(null)

    init {
        videoPlayer.replay = true

        videoPlayer.observe()
            .onEach { mediaPlayerState = it }
            .launchIn(coroutineScope)

        // The aspect ratio follows the reported video size.
        videoPlayer.videoSize()
            .onEach {
                // Clamping both sides to at least 1 keeps the division finite: a 0x0 size gives 1f
                // and 1920x0 gives 1920f.
                val w = it.width.coerceAtLeast(1)
                val h = it.height.coerceAtLeast(1)
                videoAspectRatio = w.toFloat() / h
            }
            .launchIn(coroutineScope)

        // Restart playback muted whenever the video source changes.
        snapshotFlow { videoUri }
            .onEach {
                // snapshotFlow emits the current value first and then each changed one; a null URI
                // skips play but still forces mute and reports an Error.
                videoUri?.let { u -> videoPlayer.play(u) }
                videoPlayer.volume = 0f
                isMuted = true
                if (videoUri == null) mediaPlayerState = MediaPlaybackState.Error(Throwable("Video is null"))
            }
            .launchIn(coroutineScope)
    }

    fun togglePlayback() {
        if (isPlaying) {
            videoPlayer.pause()
        } else {
            videoUri?.let { u -> videoPlayer.play(u) }
        }
    }

    fun onSurfaceReady(surfaceTexture: SurfaceTexture) {
        videoPlayer.setSurface(Surface(surfaceTexture))
    }

    fun toggleAudio() {
        // Volume is chosen from the old flag before it flips, so when muted it goes to 1f and
        // isMuted becomes false.
        videoPlayer.volume = if (isMuted) 1f else 0f

        isMuted = !isMuted
    }

    fun update(videoElement: BoardElement.Video) {
        // Setting an equal URI again does not restart playback, because snapshotFlow ignores
        // values equal to the previous one.
        videoUri = videoElement.videoUrl?.toUri()
        videoThumbnail = videoElement.videoThumbnail?.toUri()
    }

    fun onLifecycleStart() {
        videoUri?.let { u -> videoPlayer.play(u) }
    }

    fun onLifecycleStop() {
        if (isPlaying) videoPlayer.pause()
    }
}
