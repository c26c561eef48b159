package fm.here.ui.features.chats

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import fm.here.base.data.UserId
import fm.here.core.data.immutableListOf
import fm.here.core.features.chat.data.ChatId
import fm.here.core.features.chat.data.ChatMessage
import fm.here.core.features.chat.data.MessageContent
import fm.here.design.components.OnlineStatus
import fm.here.design.components.profile.UserSummary
import fm.here.design.util.PreviewClock
import kotlin.time.Duration.Companion.days
import kotlinx.datetime.Instant

/**
 * In the preview, the two DMs differ on purpose. The first has a fixed sentTime from epoch
 * seconds, independent of PreviewClock, and was created one day ago. The second keeps the EMPTY
 * sentTime, was created fourteen days ago, and carries unreadCount 123. That count is set on both
 * the summary and its participantInfo, so the two agree. The two chat ids match their userIds.
 */
object `ComposableSingletons$ChatsListKt` {
    // Preview: two direct-message chats.
    internal val `lambda$1719768071`: @Composable () -> Unit = {
            ChatsList(
                        dms =
                            immutableListOf(
                                ChatSummary.Dm.EMPTY.copy(
                                    id = ChatId("1"),
                                    title = "Jeeser",
                                    lastMessage =
                                        ChatMessage.EMPTY.copy(
                                            sentTime = Instant.fromEpochSeconds(1234567890),
                                            content =
                                                MessageContent.Text.EMPTY
                                                    .copy(text = "Hello, Jeeser!"),
                                        ),
                                    createdAt = PreviewClock.now().minus(1.days),
                                    userId = UserId("1"),
                                    participantInfo =
                                        UserSummary.EMPTY.copy(
                                            userId = UserId("1"),
                                            displayName = "Jeeser",
                                            presence = OnlineStatus.Online,
                                        ),
                                ),
                                ChatSummary.Dm.EMPTY.copy(
                                    id = ChatId("2"),
                                    title = "MacBeeser",
                                    lastMessage =
                                        ChatMessage.EMPTY.copy(
                                            content =
                                                MessageContent.Text.EMPTY
                                                    .copy(text = "Hello, MacBeeser!"),
                                        ),
                                    createdAt = PreviewClock.now().minus(14.days),
                                    unreadCount = 123,
                                    userId = UserId("2"),
                                    participantInfo =
                                        UserSummary.EMPTY.copy(
                                            userId = UserId("2"),
                                            displayName = "MacBeeser",
                                            unreadCount = 123,
                                        ),
                                ),
                            ),
                        onClick = {},
                    )
    }

    /**
     * A full-width, 1dp-high empty Box. Its LazyItemScope receiver lets it be emitted as a lazy
     * list item.
     */
    internal val `lambda$_1267213003`: @Composable LazyItemScope.() -> Unit = {
            Box(Modifier.fillMaxWidth().height(1.dp))
    }
}
