/*
 * Supplies a preview of ChatsList with two direct-message chats and a lazy-list item lambda that
 * takes up a 1.dp strip across the full width. Each preview value starts from an EMPTY default and
 * uses copy, so only the fields that matter to the list differ from those defaults. Both update
 * times are measured back from PreviewClock.now(), so the chats keep the same ages whatever the
 * preview clock reads. ChatsList gets the two summaries in list order with a no-op onChatClick, so
 * tapping a row in the preview does nothing. Like the other vals on this object, each lambda is
 * created once and reused.
 */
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
 * In the preview, the two DMs differ on purpose. The first has a fixed message time from epoch
 * seconds, independent of PreviewClock, and was updated one day ago. The second keeps the EMPTY
 * message time, was updated fourteen days ago, and carries unreadCount 123. That count is set on
 * both the summary and its other user, so the two agree. The two chat ids match their userIds.
 */
object `ComposableSingletonsChatsListKt` {
    // Preview: two direct-message chats.
    internal val twoDmsPreview: @Composable () -> Unit = {
            ChatsList(
                        chats =
                            immutableListOf(
                                ChatSummary.Dm.EMPTY.copy(
                                    id = ChatId("1"),
                                    title = "Jeeser",
                                    latestMessage =
                                        ChatMessage.EMPTY.copy(
                                            createdAt = Instant.fromEpochSeconds(1234567890),
                                            content =
                                                MessageContent.Text.EMPTY
                                                    .copy(message = "Hello, Jeeser!"),
                                        ),
                                    updatedAt = PreviewClock.now().minus(1.days),
                                    otherUserId = UserId("1"),
                                    otherUser =
                                        UserSummary.EMPTY.copy(
                                            id = UserId("1"),
                                            displayName = "Jeeser",
                                            onlineStatus = OnlineStatus.Online,
                                        ),
                                ),
                                ChatSummary.Dm.EMPTY.copy(
                                    id = ChatId("2"),
                                    title = "MacBeeser",
                                    latestMessage =
                                        ChatMessage.EMPTY.copy(
                                            content =
                                                MessageContent.Text.EMPTY
                                                    .copy(message = "Hello, MacBeeser!"),
                                        ),
                                    updatedAt = PreviewClock.now().minus(14.days),
                                    unreadCount = 123,
                                    otherUserId = UserId("2"),
                                    otherUser =
                                        UserSummary.EMPTY.copy(
                                            id = UserId("2"),
                                            displayName = "MacBeeser",
                                            unreadCount = 123,
                                        ),
                                ),
                            ),
                        onChatClick = {},
                    )
    }

    /**
     * The LazyItemScope receiver means this lambda can only be passed where a lazy list expects an
     * item body. The Box has no content or background, so it takes up 1.dp of height across the
     * row's width and draws nothing itself.
     */
    internal val thinSpacerItem: @Composable LazyItemScope.() -> Unit = {
            Box(Modifier.fillMaxWidth().height(1.dp))
    }
}
