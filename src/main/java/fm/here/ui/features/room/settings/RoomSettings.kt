/*
 * Defines the UI contract for the room settings sheet: the State a presenter emits, which carries
 * a send callback, and the Event values the UI passes back through that callback.
 */
package fm.here.ui.features.room.settings

import com.slack.circuit.runtime.CircuitUiEvent
import com.slack.circuit.runtime.CircuitUiState

import fm.here.core.data.emptyImmutableList
import fm.here.webrtc.rtc.media.audio.AudioDeviceType

import kotlinx.collections.immutable.PersistentList

object RoomSettings {

    /**
     * The UI renders this snapshot and routes each user action through send instead of acting on
     * it itself.
     */
    data class State(
        val audioDeviceTypes: PersistentList<AudioDeviceType>,
        val selectedAudioDeviceType: AudioDeviceType?,
        val isCameraOn: Boolean,
        val showWebRtcStats: Boolean,
        val isOwnerOrHost: Boolean,
        val send: (Event) -> Unit
    ) : CircuitUiState {

        companion object {

            /**
             * Placeholder with no audio devices, no selected device, every flag false and a send
             * that ignores events.
             */
            val EMPTY = State(
                audioDeviceTypes = emptyImmutableList(),
                selectedAudioDeviceType = null,
                isCameraOn = false,
                showWebRtcStats = false,
                isOwnerOrHost = false,
            ) { }
        }
    }

    /**
     * Actions the UI can report; only audio selection carries data, the chosen device type.
     */
    sealed interface Event : CircuitUiEvent {
        data object OnSwitchCameraClick : Event
        data class OnAudioDeviceSelected(val deviceType: AudioDeviceType) : Event
        data object OnFeedbackClick : Event
        data object OnWebRtcStatsClick : Event
        data object OnEditRoomClick : Event
        data object GoBack : Event
    }
}
