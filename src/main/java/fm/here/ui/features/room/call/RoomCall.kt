package fm.here.ui.features.room.call

import com.slack.circuit.runtime.CircuitUiEvent
import com.slack.circuit.runtime.CircuitUiState
import fm.here.base.data.UserId
import fm.here.core.data.BoardId
import fm.here.core.data.emptyImmutableList
import fm.here.core.data.emptyImmutableSet
import fm.here.design.components.profile.UserSummary
import kotlinx.collections.immutable.PersistentList
import kotlinx.collections.immutable.PersistentSet

object RoomCall {

    /**
     * The UI emits these through State.send.
     */
    sealed interface Event : CircuitUiEvent {
        /**
         * The friend with the given [userId] is clicked.
         */
        data class OnCallFriendClick(val userId: UserId) : Event

        /**
         * The user updated the [query] in the text field.
         */
        data class OnQueryUpdated(val query: String) : Event

        /**
         * The failed state of the given [userId] can be reset.
         */
        data class OnResetCallFailed(val userId: UserId) : Event
    }

    /**
     * Equality includes the send lambda, so two states with identical data but different sink
     * instances compare unequal.
     */
    data class State(
        /**
         * The room the friends are called into.
         */
        val roomId: BoardId,
        /**
         * The list of callable friends for the user.
         */
        val friends: PersistentList<UserSummary>,
        /**
         * Users who are being called and whose response is awaited.
         */
        val pendingCalls: PersistentSet<UserId>,
        /**
         * Users whose call failed.
         */
        val failedCalls: PersistentSet<UserId>,
        /**
         * The event sink to interact with the UI.
         */
        val send: (Event) -> Unit,
    ) : CircuitUiState {
        companion object {
            /**
             * Placeholder state whose send ignores every event, so any interaction before a real
             * state arrives is dropped.
             */
            val EMPTY = State(
                roomId = BoardId.EMPTY,
                friends = emptyImmutableList(),
                pendingCalls = emptyImmutableSet(),
                failedCalls = emptyImmutableSet(),
                send = {},
            )
        }
    }
}
