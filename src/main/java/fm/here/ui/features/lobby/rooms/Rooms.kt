/*
 * Defines the state and events for a rooms list screen built on Circuit. State holds the room
 * tiles, user summaries keyed by id, the boards with a quick action under way, an optional error,
 * and a send callback through which the UI reports events. Events are split into quick actions on
 * a single board and other interactions: adding, opening, searching and sharing rooms.
 */
package fm.here.ui.features.lobby.rooms

import com.slack.circuit.runtime.CircuitUiEvent
import com.slack.circuit.runtime.CircuitUiState
import fm.here.base.data.UserId
import fm.here.core.data.BoardId
import fm.here.core.data.emptyImmutableMap
import fm.here.core.data.emptyImmutableSet
import fm.here.design.components.profile.UserSummary
import kotlinx.collections.immutable.PersistentMap
import kotlinx.collections.immutable.PersistentSet

object Rooms {

    data class State(
        val roomTiles: RoomsData?,
        val users: PersistentMap<UserId, UserSummary>,
        val quickActionsInProgress: PersistentSet<BoardId>,
        val error: Error?,
        val send: (Event) -> Unit,
    ) : CircuitUiState {
        sealed class Error {
            data object QuickActionError : Error()
        }

        companion object {
            /**
             * EMPTY has null tiles and a no-op send, so any event sent from it is dropped.
             */
            val EMPTY = State(
                roomTiles = null,
                users = emptyImmutableMap(),
                quickActionsInProgress = emptyImmutableSet(),
                error = null,
                { }
            )
        }
    }

    sealed interface Event : CircuitUiEvent {
        /**
         * Grouping mute, unmute, leave and delete under this one sealed subtype lets a handler
         * match every quick action in a single branch.
         */
        sealed interface QuickActionEvent : Event

        data class MuteRoom(val roomId: BoardId) : QuickActionEvent
        data class UnmuteRoom(val roomId: BoardId) : QuickActionEvent
        data class LeaveRoom(val roomId: BoardId) : QuickActionEvent
        data class DeleteRoom(val roomId: BoardId) : QuickActionEvent

        data object OnAddRoomClicked : Event
        data class OnRoomClick(val roomId: BoardId) : Event
        data class OnNewSearchQuery(val query: String?) : Event
        data class OnShareClick(val roomId: BoardId, val roomAlias: String?, val roomTitle: String?) : Event
    }
}
