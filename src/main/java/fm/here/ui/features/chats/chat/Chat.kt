/*
 * Defines the state and event contract for a Circuit chat screen. State is a sealed choice of
 * Loading, Error with an optional reason, or Loaded, which carries the chat's data along with
 * nested message, pending-message and room-picker states. The UI reports user actions as Event
 * values through the send callback stored in Loaded, so Loading and Error provide no way to send
 * events. Because every event is a data object or data class, events with equal values compare
 * equal.
 */
package fm.here.ui.features.chats.chat

import com.slack.circuit.runtime.CircuitUiEvent
import com.slack.circuit.runtime.CircuitUiState
import fm.here.base.data.UserId
import fm.here.core.data.BoardId
import fm.here.core.data.ImageData
import fm.here.core.data.emptyImmutableList
import fm.here.core.data.emptyImmutableMap
import fm.here.core.features.chat.data.ChatId
import fm.here.core.features.chat.data.ChatTheme
import fm.here.design.components.profile.UserSummary
import fm.here.ui.features.roompicker.RoomPicker
import kotlinx.collections.immutable.PersistentList
import kotlinx.collections.immutable.PersistentMap

public object Chat {
    public sealed interface State : CircuitUiState {
        /**
         * The initial room state is loading
         */
        public data object Loading : State

        /**
         * The initial room loading failed.
         */
        public data class Error(public val why: String?) : State

        /**
         * The chat has loaded.
         */
        public data class Loaded(
            val chatId: ChatId,
            val isDm: Boolean,
            val badgeChat: Boolean,
            val name: String,
            val theme: ChatTheme?,
            val background: ImageData?,
            val boidUsers: PersistentMap<UserId, UserSummary>,
            val members: PersistentList<UserSummary>,
            val messagesState: ChatMessages.State,
            val pendingMessagesState: PendingMessages.State,
            val roomPickerIsOpen: Boolean,
            val roomPickerState: RoomPicker.State,
            val hasFriends: Boolean,
            val send: (Event) -> Unit,
        ) : State {
            companion object {
                /**
                 * Placeholder Loaded value built from empty maps and lists, blank name, null theme
                 * and background, and each nested state's EMPTY; its send is a no-op, so any UI
                 * rendered with it silently drops every event.
                 */
                val EMPTY = Loaded(
                    chatId = ChatId.EMPTY,
                    isDm = false,
                    badgeChat = false,
                    name = "",
                    theme = null,
                    background = null,
                    boidUsers = emptyImmutableMap(),
                    members = emptyImmutableList(),
                    messagesState = ChatMessages.State.EMPTY,
                    pendingMessagesState = PendingMessages.State.EMPTY,
                    roomPickerIsOpen = false,
                    roomPickerState = RoomPicker.State.EMPTY,
                    hasFriends = false,
                    send = {},
                )
            }
        }
    }

    public sealed interface Event : CircuitUiEvent {
        // Room picker
        public data object OnAddRoomClick : Event

        /**
         * Carries the wanted open value explicitly rather than acting as a toggle.
         */
        public data class SetRoomPickerIsOpen(val isOpen: Boolean) : Event

        // Full chat
        public data object GoToFullChat : Event
        public data object OnAddFriendClick : Event
        public data object OnShareLinkClick : Event
        public data object OnMembersClick : Event
        /**
         * Bundles the clicked user's id with the fromBoid flag, so one event type serves both
         * values of the flag.
         */
        public data class OnProfileClick(
            val userId: UserId,
            val fromBoid: Boolean,
        ) : Event

        /**
         * Identifies the room by a BoardId, not by a ChatId.
         */
        public data class OnRoomClick(val roomId: BoardId) : Event
        public data object OnTopBarClick : Event

        // Settings
        public data object GoToSettings : Event

        // Skin picker
        public data object GoToSkinPicker : Event

        // Go back
        public data object GoBack : Event
    }
}
