/*
 * Wraps an AudioPlayer for a single audio URI and exposes its position, length and status as
 * Compose snapshot state. The init block loads the clip, maps each state from observe() onto
 * PlayBackState, and runs a 50 ms ticker that copies the player position into currentPlayTime.
 * Seeking sets the position and pauses, and onSeekFinished resumes playback. onDispose closes the
 * player.
 */
package fm.here.ui.features.chats.chat

import android.net.Uri
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.runtime.snapshotFlow
import fm.here.base.coroutines.tickerFlow
import fm.here.media.mediaplayer.AudioPlayer
import fm.here.media.mediaplayer.MediaPlaybackState
import kotlin.time.Duration
import kotlin.time.Duration.Companion.milliseconds
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.emitAll
import kotlinx.coroutines.flow.filter
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.flow.transformLatest

class ChatAudioState(
  coroutineScope: CoroutineScope,
  private val audioPlayer: AudioPlayer,
  val audioUri: Uri,
) {
  /**
   * Written by both onSeekUpdate and the ticker, so the value shown while dragging comes from the
   * seek and not from the player.
   */
  var currentPlayTime by mutableStateOf(Duration.ZERO)

  var duration by mutableStateOf(Duration.ZERO)

  var playbackState by mutableStateOf(PlayBackState.LOADING)

  /**
   * Pauses after seeking, so playback stays stopped until onSeekFinished calls play again.
   */
  fun onSeekUpdate(duration: Duration) {
    currentPlayTime = duration
    audioPlayer.seekTo(duration)
    audioPlayer.pause()
  }

  fun onSeekFinished() {
    audioPlayer.play(audioUri)
  }

  fun togglePlayback() {
    // Any state other than PLAYING, including LOADING and ERROR, leads to a play call.
    if (playbackState == PlayBackState.PLAYING) {
      audioPlayer.pause()
    } else {
      audioPlayer.play(audioUri)
    }
  }

  fun onDispose() {
    audioPlayer.close()
  }

  init {
    audioPlayer.load(audioUri)
    audioPlayer.volume = 1.0f
    audioPlayer.replay = false

    audioPlayer.observe().onEach { mediaPlayerState ->
      playbackState =
        when (mediaPlayerState) {
          is MediaPlaybackState.Ready -> {
            // Length is read only on Ready, so it stays ZERO until the player first reports Ready.
            duration = audioPlayer.mediaDuration
            // Ready maps to PAUSED, so a loaded clip that has not started shows as paused.
            PlayBackState.PAUSED
          }
          is MediaPlaybackState.Loading,
          is MediaPlaybackState.Idle -> PlayBackState.LOADING
          is MediaPlaybackState.Error -> PlayBackState.ERROR
          is MediaPlaybackState.Playing -> PlayBackState.PLAYING
        }
    }.launchIn(coroutineScope)

    // Poll the player position every 50 ms once playback has started
    snapshotFlow { playbackState }
      .filter { it == PlayBackState.PLAYING }
      .transformLatest {
        // Each new PLAYING value cancels the previous ticker through transformLatest, so at most
        // one ticker runs at a time.
        emitAll(
          tickerFlow(50.milliseconds).onEach {
            currentPlayTime = audioPlayer.currentPlaytime
          }
        )
      }
      .launchIn(coroutineScope)
  }

  enum class PlayBackState {
    PLAYING,
    PAUSED,
    LOADING,
    ERROR,
  }
}
