/*
 * Holds Compose-observable state for one inline chat video and drives a VideoPlayer through it.
 * Construction starts muted, looping playback and launches two collectors in the given scope: one
 * turns reported sizes into an aspect ratio, the other mirrors loading and prepared status. The UI
 * hands over a surface via onSurfaceReady, flips sound with onToggleMuteClick and must call
 * onDispose to close the player.
 */
package fm.here.ui.features.chats.chat

import android.graphics.SurfaceTexture
import android.net.Uri
import android.view.Surface
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import fm.here.media.mediaplayer.MediaPlaybackState
import fm.here.media.mediaplayer.VideoPlayer
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.onEach

internal class ChatVideoState(
    coroutineScope: CoroutineScope,
    private val videoPlayer: VideoPlayer,
    val videoUri: Uri
) {
    var isLoading by mutableStateOf(true)

    var isMuted by mutableStateOf(true)

    var aspectRatio by mutableFloatStateOf(0f)

    var showPlayer by mutableStateOf(false)

    init {
        videoPlayer.play(videoUri)
        videoPlayer.volume = 0f
        videoPlayer.replay = true

        videoPlayer.videoSize()
            .map { size ->
                aspectRatio = size.width.coerceAtLeast(1) / size.height.coerceAtLeast(1).toFloat()
            }
            .launchIn(coroutineScope)

        videoPlayer.observe()
            .onEach {
                isLoading = it is MediaPlaybackState.Loading

                if (it.isPrepared) {
                    // Latched: nothing here sets showPlayer back to false.
                    showPlayer = true
                }
            }
            .launchIn(coroutineScope)
    }

    fun onToggleMuteClick() {
        // Volume is chosen from the old isMuted before flipping it, so muted becomes 1f.
        videoPlayer.volume = if (isMuted) 1f else 0f
        isMuted = !isMuted
    }

    fun onSurfaceReady(surfaceTexture: SurfaceTexture) {
        videoPlayer.setSurface(Surface(surfaceTexture))
    }

    fun onDispose() {
        videoPlayer.close()
    }
}
