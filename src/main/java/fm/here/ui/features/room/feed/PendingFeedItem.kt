package fm.here.ui.features.room.feed

import androidx.compose.foundation.clickable
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp

import fm.here.core.data.FontSize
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
 * Draws a message that has not been sent yet at half opacity, always aligned to the end and with
 * no timestamp. A null user gives an empty username. Content kinds not matched below, and pending
 * items that are neither LocalImage nor Sendable, draw nothing inside the bubble.
 */
@Composable
fun PendingFeedMessage(
    item: PendingMessage,
    user: UserSummary?,
    onAvatarClick: () -> Unit,
    modifier: Modifier = Modifier,
) = ChatMessageLayout(
    modifier = modifier.alpha(0.5f),
    profilePicture = { UserAvatar(user, modifier = Modifier.clickable(onClick = onAvatarClick)) },
    username = user?.displayName.orEmpty(),
    timestamp = null,
    alignment = MessageAlignment.End,
    messageSlot = {
        val alignment = MessageAlignment.End
        val messageShape = Shapes.chatBubbleShape(alignment)

        when (item) {
            is PendingMessage.LocalImage -> ChatImage(uri = item.sourceUrl)
            is PendingMessage.Sendable -> when (val content = item.content) {
                is MessageContent.Gif -> ChatImage(uri = content.url.toUri())
                is MessageContent.Image -> ChatImage(uri = content.imageUrl.toUri())
                is MessageContent.Sticker -> ChatImage(uri = content.url.toUri())
                is MessageContent.Text -> {
                    // A null style passes null for every styling argument. The font size is
                    // converted only when one is set.
                    val style = content.style
                    // No link color or click handling is set for pending text.
                    ChatText(
                        text = content.message,
                        shape = messageShape,
                        backgroundColor = style?.background,
                        textColor = style?.content,
                        linkColor = null,
                        fontFamily = style?.fontFamily,
                        fontSize = style?.fontSize?.let(FontSize::toCompose),
                        onClick = null
                    )
                }
                else -> Unit
            }
            else -> Unit
        }
    },
)

@Preview
@Composable
fun PendingFeedItemPreview() = PreviewSurface(outerPadding = 8.dp) {
    // Shows a pending GIF from the sample data.
    PendingFeedMessage(
        item = HereSampleData.pendingGif,
        user = HereSampleData.rickAsh,
        onAvatarClick = {}
    )
}
