/*
 * Declares the events and UI state for the final step of creating a room. The UI reports the
 * chosen name and lock choice through CreateRoom, or leaves through GoBack, by calling the state's
 * send callback.
 */
package fm.here.ui.features.createroom

import androidx.compose.ui.graphics.Color
import com.slack.circuit.runtime.CircuitUiEvent
import com.slack.circuit.runtime.CircuitUiState
import fm.here.design.media.MediaSource

public object FinalizeNewRoom {
    public sealed interface Event : CircuitUiEvent {
        public data class CreateRoom(val roomName: String, val isUnlocked: Boolean) : Event
        public data object GoBack : Event
    }

    public data class State(
        val defaultRoomName: String,
        val failedToCreateRoom: Boolean,
        val isCreatingRoom: Boolean,
        val templateBackground: MediaSource?,
        val templateBackgroundColor: Color?,
        val send: (Event) -> Unit,
    ) : CircuitUiState {
        public companion object {
            /**
             * A blank name, no flags, no background and a send that ignores every event.
             */
            public val EMPTY: State = State(
                defaultRoomName = "",
                failedToCreateRoom = false,
                isCreatingRoom = false,
                templateBackground = null,
                templateBackgroundColor = null,
                send = {},
            )
        }
    }
}
