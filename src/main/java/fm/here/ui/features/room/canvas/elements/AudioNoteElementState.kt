/*
 * Drives playback of a board audio note. A composable remembers one AudioPlayer and one state
 * holder per element id, passes the latest note in on each recomposition, closes the player on
 * disposal and pauses on lifecycle stop. The holder mirrors the player's playback state, polls the
 * play position every 50 ms once playing starts, and sets an error state when the note is null.
 * Seeking takes two calls: onSeeking moves the shown position and holds back polling, then
 * onSeekCompleted commits that position to the player.
 */
package fm.here.ui.features.room.canvas.elements

import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.runtime.snapshotFlow
import androidx.compose.ui.platform.LocalContext
import androidx.lifecycle.Lifecycle
import fm.here.base.coroutines.tickerFlow
import fm.here.core.data.toUri
import fm.here.core.features.board.data.BoardElement
import fm.here.core.features.profile.data.AudioNote
import fm.here.media.mediaplayer.AudioPlayer
import fm.here.media.mediaplayer.MediaPlaybackState
import fm.here.uicore.util.LifecycleEventEffect
import kotlin.time.Duration
import kotlin.time.DurationUnit
import kotlin.time.toDuration
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.emitAll
import kotlinx.coroutines.flow.filter
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.flow.transformLatest

@Composable
fun rememberAudioNoteElementState(element: BoardElement.AudioNote): AudioNoteElementState {
    val coroutineScope = rememberCoroutineScope()
    val context = LocalContext.current
    val audioPlayer = remember { AudioPlayer(context) }
    // Keyed on the element id, so a different element gets a fresh holder, while the unkeyed
    // player and coroutine scope stay shared for the composable's lifetime.
    val state = remember(element.id) {
        AudioNoteElementState(audioPlayer, coroutineScope)
    }
    // Runs on every recomposition, so edits to the same element's note reach the holder without
    // recreating it.
    state.update(element.audioNote)

    DisposableEffect(audioPlayer) {
        onDispose {
            audioPlayer.close()
        }
    }

    // Remembered per state holder, so the same callback instance is passed across recompositions.
    val onEvent = remember(state) {
        { event: Lifecycle.Event ->
            when (event) {
                Lifecycle.Event.ON_STOP -> state.onLifecycleStop()
                else -> Unit
            }
        }
    }
    LifecycleEventEffect(onEvent = onEvent)

    return state
}

class AudioNoteElementState(
    private val audioPlayer: AudioPlayer,
    coroutineScope: CoroutineScope
) {
    /**
     * A plain field, not snapshot state; it only gates the polling flow below.
     */
    private var isUserSeeking: Boolean = false

    init {
        // Poll the play position while the player is playing
        val ticker = audioPlayer.observe()
            .filter { state -> state is MediaPlaybackState.Playing }
            .transformLatest { emitAll(tickerFlow(50.toDuration(DurationUnit.MILLISECONDS))) }

        // While the user drags, ticks are dropped so the polled player position does not overwrite
        // the seek preview.
        ticker
            .filter { !isUserSeeking }
            .map { audioPlayer.currentPlaytime }
            .onEach { currentPlayTime = it }
            .launchIn(coroutineScope)

        // Each playback state the player emits replaces the exposed one.
        audioPlayer.observe()
            .onEach { mediaPlaybackState = it }
            .launchIn(coroutineScope)

        // Whenever the note reads as null, including its initial value, the exposed state becomes
        // Error; a later player emission can replace it.
        snapshotFlow { audioNote }
            .filter { it == null }
            .onEach { mediaPlaybackState = MediaPlaybackState.Error(Throwable("AudioNote is null")) }
            .launchIn(coroutineScope)
    }

    private var audioNote: AudioNote? by mutableStateOf(null)

    var currentPlayTime: Duration by mutableStateOf(Duration.ZERO)
        private set

    var mediaPlaybackState: MediaPlaybackState by mutableStateOf(MediaPlaybackState.Idle)
        private set

    fun onPlayClick() {
        // Does nothing when there is no note, no url, or the url does not convert to a Uri; the
        // return exits onPlayClick itself because let is inline.
        audioNote?.url?.let { audioPlayer.play(it.toUri() ?: return) }
    }

    fun onPauseClick() {
        audioPlayer.pause()
    }

    fun onSeeking(duration: Duration) {
        isUserSeeking = true
        currentPlayTime = duration
        // call on done seeking, remember to set back to false
    }

    fun onSeekCompleted() {
        // Commits the previewed position held in currentPlayTime before polling resumes.
        audioPlayer.seekTo(currentPlayTime)

        isUserSeeking = false
    }

    fun onLifecycleStop() {
        audioPlayer.pause()
    }

    fun update(audioNote: AudioNote?) {
        this.audioNote = audioNote
    }
}
