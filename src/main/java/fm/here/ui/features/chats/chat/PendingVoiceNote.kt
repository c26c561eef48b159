/*
 * Describes a voice note being recorded and previewed in a chat. Event lists the user actions, and
 * State is the immutable snapshot the UI draws from. State carries its own send callback, so the
 * UI can hand events back to the presenter that built it. A seek is a pair of events: SeekTo while
 * dragging and SeekComplete when released.
 */
package fm.here.ui.features.chats.chat

import android.net.Uri
import com.slack.circuit.runtime.CircuitUiEvent
import com.slack.circuit.runtime.CircuitUiState
import fm.here.design.components.chat.MessageStyle
import kotlin.time.Duration
import kotlin.time.Duration.Companion.ZERO

object PendingVoiceNote {
    sealed interface Event : CircuitUiEvent {
        data object StartRecording : Event
        data object StopRecording : Event
        data object Cancel : Event
        data object TogglePlayback : Event
        data object OnSendClick : Event
        data class SeekTo(val duration: Duration) : Event
        data object SeekComplete : Event
    }

    data class State(
        val audioWaveformState: AudioWaveformState,
        val currentPlayTime: Duration,
        val currentRecordingTime: Duration,
        val isRecording: Boolean,
        val maxRecordingDuration: Duration,
        val messageStyle: MessageStyle,
        val recording: Uri?,
        val playBackState: PlayBackState,
        val playbackDuration: Duration,
        val send: (Event) -> Unit,
    ) : CircuitUiState {
        /**
         * PAUSED also covers a loaded recording that has not been played yet, because the
         * presenter maps the player's Ready state to it.
         */
        enum class PlayBackState {
            PLAYING,
            PAUSED,
            IDLE,
        }

        companion object {
            /**
             * Idle snapshot with no recording and all durations at zero; its send callback ignores
             * every event.
             */
            val EMPTY = State(
                audioWaveformState = AudioWaveformState(),
                currentPlayTime = ZERO,
                currentRecordingTime = ZERO,
                isRecording = false,
                maxRecordingDuration = ZERO,
                messageStyle = MessageStyle.EMPTY,
                recording = null,
                playBackState = PlayBackState.IDLE,
                playbackDuration = ZERO,
                send = {},
            )
        }
    }
}
