/*
 * Describes the state and events of a notification overlay for the Circuit UI library. The overlay
 * is either signed out or authed. The authed state holds a user summary map, one current
 * notification, the signed-in user's id, and a send callback that takes events. Each notification
 * kind gets its own minimum show time and priority.
 */
package fm.here.ui.features.notifications

import com.slack.circuit.runtime.CircuitUiEvent
import com.slack.circuit.runtime.CircuitUiState
import fm.here.base.data.UserId
import fm.here.core.data.BoardId
import fm.here.core.data.GroupId
import fm.here.core.data.emptyImmutableMap
import fm.here.core.features.chat.data.ChatId
import fm.here.core.features.chat.data.ChatMessage
import fm.here.core.features.chat.data.ChatSummary
import fm.here.core.features.chat.data.MessageContent
import fm.here.core.features.chat.data.MessageId
import fm.here.design.components.profile.UserSummary
import kotlin.time.Duration
import kotlin.time.Duration.Companion.seconds
import kotlinx.collections.immutable.PersistentMap

object NotificationOverlay {
    sealed interface State : CircuitUiState {
        sealed interface NotificationData {
            /**
             * Each kind gets its own value from an exhaustive when. Adding a kind will not compile
             * until it has a branch here and in priority. For example, a DmCall stays at least 30
             * seconds and a Message 1 second.
             */
            val minShowTime: Duration
                get() =
                    when (this) {
                        None -> Duration.ZERO
                        is DmCall -> 30.seconds
                        is FriendAccepted -> 2.seconds
                        is FriendRequest -> 5.seconds
                        is Message -> 1.seconds
                    }

            /**
             * Kinds rank None 0 < Message 10 < FriendAccepted 20 < FriendRequest 30 < DmCall 40.
             */
            val priority: Int
                get() =
                    when (this) {
                        None -> 0
                        is Message -> 10
                        is FriendAccepted -> 20
                        is FriendRequest -> 30
                        is DmCall -> 40
                    }

            /**
             * No notification is showing, so it has zero show time and the lowest priority.
             */
            data object None : NotificationData

            data class Message(
                val chat: ChatSummary,
                val message: ChatMessage,
            ) : NotificationData

            data class FriendAccepted(
                val userId: UserId,
                val newFriendId: UserId,
            ) : NotificationData

            data class FriendRequest(
                val userId: UserId,
            ) : NotificationData

            /**
             * Holds the invite content along with the chat and message that carry it.
             */
            data class DmCall(
                val chat: ChatSummary,
                val message: ChatMessage,
                val invite: MessageContent.Invite,
            ) : NotificationData
        }

        data object NotAuthed : State

        data class Authed(
            val users: PersistentMap<UserId, UserSummary>,
            val notification: NotificationData,
            val userId: UserId,
            val send: (Event) -> Unit,
        ) : State {
            companion object {
                /**
                 * An authed state with no users, no notification and UserId.EMPTY. Its send does
                 * nothing, so any event sent through it is dropped.
                 */
                val EMPTY =
                    Authed(
                        users = emptyImmutableMap(),
                        notification = NotificationData.None,
                        userId = UserId.EMPTY,
                        send = {},
                    )
            }
        }
    }

    /**
     * The UI sends these through Authed.send.
     */
    sealed interface Event : CircuitUiEvent {
        data class OnReplyClick(
            val chatId: ChatId,
            val groupId: GroupId,
            val isDm: Boolean,
        ) : Event

        /**
         * Accept and ignore carry the same ids, so the call they act on is identified in the same
         * way.
         */
        data class OnAcceptCallClick(
            val chatId: ChatId,
            val messageId: MessageId,
            val roomId: BoardId,
        ) : Event

        data class OnIgnoreCallClick(
            val chatId: ChatId,
            val messageId: MessageId,
            val roomId: BoardId,
        ) : Event

        data class OnAcceptFriendRequestClick(
            val userId: UserId,
        ) : Event

        data class OnIgnoreFriendRequestClick(
            val userId: UserId,
        ) : Event

        /**
         * Carries no data.
         */
        data object Dismiss : Event
    }

}
