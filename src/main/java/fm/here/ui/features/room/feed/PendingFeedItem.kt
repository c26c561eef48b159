/*
 * Draws a chat message that is still pending, dimmed to half opacity and aligned to the end side,
 * with the sender's avatar and name but no timestamp. The body depends on the kind of message. A
 * local image, or a sendable GIF, image or sticker, is shown as an image. Sendable text is shown
 * as a styled bubble. Any other kind leaves the content slot empty.
 */
package fm.here.ui.features.room.feed

import androidx.compose.foundation.clickable
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp

import fm.here.core.data.FontSize
import fm.here.core.data.Url
import fm.here.core.features.chat.data.MessageState
import fm.here.core.features.chat.data.PendingMessageId
import fm.here.core.data.toUri
import fm.here.core.features.chat.data.MessageContent
import fm.here.core.features.chat.data.PendingMessage
import fm.here.design.components.chat.ChatImage
import fm.here.design.components.chat.ChatMessageLayout
import fm.here.design.components.chat.ChatText
import fm.here.design.components.chat.MessageAlignment
import fm.here.design.components.profile.UserAvatar
import fm.here.design.components.profile.UserSummary
import fm.here.design.theme.PreviewSurface
import fm.here.design.theme.Shapes

/**
 * A null user still gets an avatar drawn from UserSummary.EMPTY and an empty display name. The
 * alpha on the modifier dims the avatar, the name and the content together.
 */
@Composable
fun PendingFeedMessage(
    item: PendingMessage,
    user: UserSummary?,
    onAvatarClick: () -> Unit,
    modifier: Modifier = Modifier,
) = ChatMessageLayout(
    modifier = modifier.alpha(0.5f),
    avatar = { UserAvatar(user ?: UserSummary.EMPTY, modifier = Modifier.clickable(onClick = onAvatarClick)) },
    displayName = user?.displayName.orEmpty(),
    timestamp = null,
    alignment = MessageAlignment.End,
    content = {
        val alignment = MessageAlignment.End
        val messageShape = Shapes.chatBubbleShape(alignment)

        when (item) {
            is PendingMessage.LocalImage -> ChatImage(sourceUrl = item.sourceUrl)
            is PendingMessage.Sendable -> when (val content = item.content) {
                is MessageContent.Gif -> ChatImage(sourceUrl = content.url.toUri())
                is MessageContent.Image -> ChatImage(sourceUrl = content.imageUrl.toUri())
                is MessageContent.Sticker -> ChatImage(sourceUrl = content.url.toUri())
                is MessageContent.Text -> {
                    // The text style may be null. In that case every style argument below passes
                    // null. The font size is converted with FontSize::toCompose only when a size
                    // is set. The bubble shape, built for end alignment, is used only by this text
                    // branch.
                    val style = content.style
                    ChatText(
                        text = content.message,
                        shape = messageShape,
                        backgroundColor = style?.background,
                        contentColor = style?.content,
                        fontFamily = style?.fontFamily,
                        fontSize = style?.fontSize?.let(FontSize::toCompose),
                    )
                }
                else -> Unit
            }
            else -> Unit
        }
    },
)

/**
 * Previews a sendable GIF in the InProgress state, with a fresh pending ID, a set display name and
 * a no-op avatar click.
 */
@Preview
@Composable
fun PendingFeedItemPreview() = PreviewSurface(padding = 8.dp) {
    // Shows a pending GIF.
    PendingFeedMessage(
        item = PendingMessage.Sendable(
            PendingMessageId.new(),
            MessageContent.Gif(Url("https://preview.example/pending.gif")),
            MessageState.InProgress,
        ),
        user = UserSummary.EMPTY.copy(displayName = "Previewer"),
        onAvatarClick = {}
    )
}
