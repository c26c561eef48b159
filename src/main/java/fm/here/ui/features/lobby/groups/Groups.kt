/*
 * Declares the events and the state exchanged between the lobby groups screen and its presenter
 * under Circuit. The UI sends Event values through State.send, and State carries config, boids,
 * chat list, friend and room data for rendering. State.EMPTY gives a default whose send callback
 * ignores every event.
 */
package fm.here.ui.features.lobby.groups

import androidx.compose.runtime.Stable
import com.slack.circuit.runtime.CircuitUiEvent
import com.slack.circuit.runtime.CircuitUiState
import fm.here.core.data.GroupId
import fm.here.core.features.chat.data.ChatId
import fm.here.design.components.profile.UserSummary
import fm.here.ui.features.chats.ChatListState
import fm.here.ui.features.lobby.boids.Boids
import fm.here.uicore.config.Config

object Groups {

    @Stable
    sealed interface Event : CircuitUiEvent {
        data object OnMoodClick : Event
        data object OnChangeBackgroundClick : Event
        /**
         * The open flag carries whether the dial button is being opened or closed.
         */
        data class OnDialButtonClick(val open: Boolean) : Event
        data object OnCreateGroupClick : Event
        data object OnNewMessageClick : Event
        data object OnRoomsClick : Event
        data object OnAvatarClick : Event
        data object OnAddFriendClick : Event
        data object OnCallFriendClick : Event
        data class OnGroupClick(val groupId: GroupId) : Event
        data class OnChatClick(val chatId: ChatId) : Event
        /**
         * Reports the new visibility of the boids selector instead of toggling it.
         */
        data class OnBoidsSelectorVisibilityChange(val visible: Boolean) : Event
    }

    /**
     * hasFriends is nullable, so it can be left unset, as it is in EMPTY. send is how the UI
     * passes every Event back to the presenter.
     */
    @Stable
    data class State(
        val config: Config,
        val boidsState: Boids.State,
        val chatsState: ChatListState,
        val hasFriends: Boolean?,
        val activeRoomCount: Int,
        val user: UserSummary?,
        val send: (Event) -> Unit,
    ) : CircuitUiState {
        companion object {
            /**
             * Starts from the EMPTY values of each nested state, with hasFriends and user null, a
             * room count of zero and a send that does nothing.
             */
            val EMPTY = State(Config.EMPTY, Boids.State.EMPTY, ChatListState.EMPTY, null, 0, null) {}
        }
    }
}
