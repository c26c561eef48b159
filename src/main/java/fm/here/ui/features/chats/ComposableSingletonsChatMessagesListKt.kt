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
 * preview below, the message's sender and the single participantsMap key are both UserId.EMPTY.
 * That gives the one message a matching participant entry, "Previewer". sentTime and createdAt
 * come from separate PreviewClock.now() calls rather than one shared value.
 */
object `ComposableSingletons$ChatMessagesListKt` {
    // Preview: a group chat holding a single message from one participant.
    internal val `lambda$381189345`: @Composable () -> Unit = {
                ChatMessagesList(
                        chat =
                            Chat.State.Loaded.EMPTY
                                .copy(
                                    title = "Bestie zone",
                                    messages =
                                        ChatMessages.State.EMPTY
                                            .copy(
                                                list =
                                                    immutableListOf(
                                                        ChatMessage.EMPTY.copy(
                                                            sender = UserId.EMPTY,
                                                            sentTime = PreviewClock.now(),
                                                            createdAt = PreviewClock.now(),
                                                            content =
                                                                MessageContent.Text.EMPTY
                                                                    .copy(text = "Group chat"),
                                                        ),
                                                    ),
                                                participantsMap =
                                                    immutableMapOf(
                                                        UserId.EMPTY to
                                                            UserSummary.EMPTY.copy(
                                                                displayName = "Previewer",
                                                            ),
                                                    ),
                                            ),
                                ),
                        state = rememberLazyListState(),
                        modifier = Modifier.fillMaxSize(),
                    )
    }
}
