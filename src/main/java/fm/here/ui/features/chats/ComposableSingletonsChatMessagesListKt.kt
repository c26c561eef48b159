package fm.here.ui.features.chats

import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import fm.here.base.data.UserId
import fm.here.core.data.immutableListOf
import fm.here.core.data.immutableMapOf
import fm.here.core.features.chat.data.ChatMessage
import fm.here.core.features.chat.data.MessageContent
import fm.here.design.components.profile.UserSummary
import fm.here.design.util.PreviewClock
import fm.here.ui.features.chats.chat.Chat
import fm.here.ui.features.chats.chat.ChatMessages

/**
 * Each val is created once, on first access, so every use passes the same lambda instance. In the
 * preview below, the message's sender and the single users key are both UserId.EMPTY.
 * That gives the one message a matching participant entry, "Previewer". updatedAt and createdAt
 * come from separate PreviewClock.now() calls rather than one shared value.
 */
object `ComposableSingletonsChatMessagesListKt` {
    // Preview: a group chat holding a single message from one participant.
    internal val groupChatPreview: @Composable () -> Unit = {
                ChatMessagesList(
                        state =
                            Chat.State.Loaded.EMPTY
                                .copy(
                                    name = "Bestie zone",
                                    messagesState =
                                        ChatMessages.State.EMPTY
                                            .copy(
                                                messages =
                                                    immutableListOf(
                                                        ChatMessage.EMPTY.copy(
                                                            userId = UserId.EMPTY,
                                                            updatedAt = PreviewClock.now(),
                                                            createdAt = PreviewClock.now(),
                                                            content =
                                                                MessageContent.Text.EMPTY
                                                                    .copy(message = "Group chat"),
                                                        ),
                                                    ),
                                                users =
                                                    immutableMapOf(
                                                        UserId.EMPTY to
                                                            UserSummary.EMPTY.copy(
                                                                displayName = "Previewer",
                                                            ),
                                                    ),
                                            ),
                                ),
                        listState = rememberLazyListState(),
                        modifier = Modifier.fillMaxSize(),
                    )
    }
}
