/*
 * Models the screen state and user events of a room's chat feed for Circuit's state-and-event
 * pattern. State bundles the feed items, pending messages, profile summaries keyed by user id, and
 * the input draft. The UI reports actions by calling State.send with an Event, so each rendered
 * state carries its own event sink.
 */
package fm.here.ui.features.room.feed

import com.slack.circuit.foundation.NavEvent
import com.slack.circuit.runtime.CircuitUiEvent
import com.slack.circuit.runtime.CircuitUiState
import fm.here.base.data.UserId
import fm.here.core.data.emptyImmutableList
import fm.here.core.data.emptyImmutableMap
import fm.here.core.data.MessageStyle
import fm.here.core.features.chat.data.PendingMessage
import fm.here.core.features.room.data.FeedItem
import fm.here.design.components.chat.ChatInputBarDraft
import fm.here.design.components.profile.UserSummary
import kotlinx.collections.immutable.PersistentList
import kotlinx.collections.immutable.PersistentMap

object RoomFeed {
    data class State(
        val draft: ChatInputBarDraft,
        val items: PersistentList<FeedItem>,
        val messageStyle: MessageStyle,
        val pendingMessages: PersistentList<PendingMessage>,
        val profiles: PersistentMap<UserId, UserSummary>,
        val showUnknownItems: Boolean,
        val unreadCount: Int,
        val userId: UserId,
        val send: (Event) -> Unit,
    ) : CircuitUiState {
        companion object {
            /**
             * Placeholder state with empty collections, a zero unread count, empty ids and style,
             * and a send lambda that does nothing, so any event raised through it is dropped.
             */
            val EMPTY = State(
                draft = ChatInputBarDraft.Empty,
                items = emptyImmutableList(),
                messageStyle = MessageStyle.EMPTY,
                pendingMessages = emptyImmutableList(),
                profiles = emptyImmutableMap(),
                showUnknownItems = false,
                unreadCount = 0,
                userId = UserId.EMPTY,
                send = {},
            )
        }
    }

    /**
     * Message events carry the whole FeedItem rather than an id, and SubNavHostEvent wraps a
     * Circuit NavEvent as it stands.
     */
    sealed interface Event : CircuitUiEvent {
        data class OnMessageClick(val feedItem: FeedItem) : Event
        data class OnMessageDoubleClick(val feedItem: FeedItem) : Event
        data class OnMessageLongClick(val feedItem: FeedItem) : Event
        data object OnGifsClick : Event
        data object OnPhotosClick : Event
        data object MarkAsRead : Event
        data object SendMessage : Event
        data class OnProfileClick(val userId: UserId) : Event
        data class SetDraft(val draft: ChatInputBarDraft) : Event
        data class SubNavHostEvent(val event: NavEvent) : Event
    }
}
