/*
 * Defines the Circuit contract for a room bouncer screen: two user events and three screen states.
 * Every state carries a tip string and a send callback, so the UI can show the tip and raise
 * JoinWaitlist or GoBack in any state. Loaded adds the room and the waitlist flags, and Error adds
 * which dialog type to show.
 */
package fm.here.ui.features.room

import com.slack.circuit.runtime.CircuitUiEvent
import com.slack.circuit.runtime.CircuitUiState
import fm.here.core.features.room.data.Room

object RoomBouncer {
    sealed interface Event : CircuitUiEvent {
        data object JoinWaitlist : Event
        data object GoBack : Event
    }

    sealed interface State : CircuitUiState {
        val tip: String
        val send: (Event) -> Unit

        data class Loading(
            override val tip: String,
            override val send: (Event) -> Unit,
        ) : State

        data class Loaded(
            val room: Room,
            val canWaitlist: Boolean,
            val inWaitlist: Boolean,
            override val tip: String,
            override val send: (Event) -> Unit,
        ) : State {
            companion object {
                /**
                 * The trailing empty lambda fills send, so events sent to this placeholder are
                 * dropped.
                 */
                val EMPTY = Loaded(
                    room = Room.EMPTY,
                    canWaitlist = false,
                    inWaitlist = false,
                    tip = "",
                ) {}
            }
        }

        data class Error(
            val errorType: State.ErrorDialogType,
            override val tip: String,
            override val send: (Event) -> Unit,
        ) : State

        enum class ErrorDialogType {
            Banned,
            Denied,
            Generic,
            RoomDoesNotExist,
        }
    }
}
