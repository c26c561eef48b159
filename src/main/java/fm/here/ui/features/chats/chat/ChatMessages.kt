/*
 * Holds the UI state and events for a chat message list on a Circuit screen. State bundles the
 * messages, users, rooms, room presences, paging status and unread marker. Its send callback
 * carries Event values back to whoever built the state. roomTileStateFor turns a room mentioned in
 * chat into a RoomTileState and falls back to defaults when the room is not in rooms.
 */
package fm.here.ui.features.chats.chat

import androidx.paging.LoadState
import com.slack.circuit.runtime.CircuitUiEvent
import com.slack.circuit.runtime.CircuitUiState
import fm.here.base.data.UserId
import fm.here.core.data.BoardId
import fm.here.core.data.emptyImmutableList
import fm.here.core.data.emptyImmutableMap
import fm.here.core.data.emptyImmutableSet
import fm.here.core.data.toImmutableSet
import fm.here.core.features.chat.data.ChatMessage
import fm.here.core.features.chat.data.MessageId
import fm.here.core.features.room.data.Room
import fm.here.design.components.profile.UserSummary
import fm.here.ui.features.lobby.rooms.RoomTileState
import fm.here.uicore.config.Config
import kotlinx.collections.immutable.PersistentList
import kotlinx.collections.immutable.PersistentMap
import kotlinx.collections.immutable.PersistentSet

object ChatMessages {

    data class State(
        val config: Config,
        val currentlyTyping: PersistentSet<UserId>,
        val messages: PersistentList<ChatMessage>,
        val users: PersistentMap<UserId, UserSummary>,
        val pageLoadState: LoadState,
        val rooms: PersistentMap<BoardId, Room>,
        val roomPresences: PersistentMap<BoardId, PersistentList<UserId>>,
        val showUnreadIndicatorAfterId: MessageId?,
        val unreadCount: Int,
        val userId: UserId,
        val send: (Event) -> Unit,
    ) : CircuitUiState {

        /**
         * If roomId is missing from rooms, the tile gets an empty title, no background, push
         * enabled, no alias and userIsOwner false. The background URL takes backgroundUrl and
         * falls back to templateImageUrl. Presences become a set, so duplicate user ids collapse,
         * and a missing presence entry gives an empty set.
         */
        fun roomTileStateFor(roomId: BoardId): RoomTileState {
            val room = rooms[roomId]
            // userIsOwner is true only when the room is known, has a non-null creatorId and that
            // id equals userId.
            return RoomTileState(
                id = roomId,
                title = room?.title ?: "",
                backgroundColor = room?.backgroundColor,
                backgroundUrl = room?.backgroundUrl ?: room?.templateImageUrl,
                present = roomPresences[roomId].orEmpty().toImmutableSet(),
                users = users,
                pushEnabled = room?.pushEnabled ?: true,
                urlAlias = room?.urlAlias,
                userIsOwner = room?.creatorId != null && room.creatorId == userId
            )
        }

        companion object {
            /**
             * NotLoading(false) means pagination has not reached its end. send is a no-op, so any
             * events raised from this state are dropped.
             */
            val EMPTY: State = State(
                config = Config.EMPTY,
                currentlyTyping = emptyImmutableSet(),
                messages = emptyImmutableList(),
                users = emptyImmutableMap(),
                pageLoadState = LoadState.NotLoading(false),
                rooms = emptyImmutableMap(),
                roomPresences = emptyImmutableMap(),
                showUnreadIndicatorAfterId = null,
                unreadCount = 0,
                userId = UserId.EMPTY,
                send = {}
            )
        }
    }

    /**
     * LoadMore and MarkRead carry no data. Every other event names the message or room it
     * concerns.
     */
    sealed interface Event : CircuitUiEvent {
        data class OnMessageClick(val messageId: MessageId) : Event
        data class OnMessageDoubleClick(val messageId: MessageId) : Event
        data class OnMessageLongClick(val messageId: MessageId) : Event
        data object LoadMore : Event
        data object MarkRead : Event
        data class OnJoinRoomClick(val roomId: BoardId) : Event
    }
}
