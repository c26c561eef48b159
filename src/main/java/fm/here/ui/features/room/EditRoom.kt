/*
 * Declares the state and events for a Circuit room-editing screen: the UI renders State and
 * reports user actions back through its send callback as Event values.
 */
package fm.here.ui.features.room

import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.input.TextFieldValue

import com.slack.circuit.runtime.CircuitUiEvent
import com.slack.circuit.runtime.CircuitUiState

import fm.here.design.media.MediaSource
import fm.here.design.theme.ColorPalette

object EditRoom {
    data class State(
        val canSave: Boolean,
        val isUnlocked: Boolean,
        val chatSoundsEnabled: Boolean,
        val isSaving: Boolean,
        val roomBackground: MediaSource?,
        val roomBackgroundColor: Color,
        val roomName: TextFieldValue,
        val send: (Event) -> Unit,
    ) : CircuitUiState {
        companion object {
            /**
             * Starting state that disables saving, uses the palette's purple and ignores sent
             * events, since send does nothing.
             */
            val EMPTY = State(
                canSave = false,
                isUnlocked = false,
                chatSoundsEnabled = false,
                isSaving = false,
                roomBackground = null,
                roomBackgroundColor = ColorPalette.herePurple,
                roomName = TextFieldValue(),
                send = {},
            )
        }
    }

    sealed interface Event : CircuitUiEvent {
        data class SetRoomName(val value: TextFieldValue) : Event
        data object OnEditBackgroundClick : Event
        /**
         * The toggle events carry the requested new value rather than asking for a flip.
         */
        data class OnUnlockedClick(val unlocked: Boolean) : Event
        data class OnChatSoundsClick(val enabled: Boolean) : Event
        data object SaveRoom : Event
    }
}
