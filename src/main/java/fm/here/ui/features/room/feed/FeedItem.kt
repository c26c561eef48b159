/*
 * Renders one chat feed entry inside ChatMessageLayout, choosing the bubble content by FeedItem
 * subtype: styled text, a system line, an image, an outside-reaction notice or an italic
 * placeholder. Own messages align to the end and others to the start, and that alignment also
 * picks the bubble shape. Taps, double taps and long presses on the whole layout go to the
 * caller's callbacks, and long presses also trigger a haptic pulse; avatar taps go separately to
 * onAvatarClick.
 */
package fm.here.ui.features.room.feed

import androidx.compose.foundation.clickable
import androidx.compose.foundation.combinedClickable
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.draw.clip
import androidx.compose.ui.hapticfeedback.HapticFeedbackType
import androidx.compose.ui.platform.LocalHapticFeedback
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import fm.here.base.data.UserId
import fm.here.core.data.toUri
import fm.here.core.features.room.data.FeedItem
import fm.here.design.components.Text
import fm.here.design.components.chat.ChatImage
import fm.here.design.components.chat.ChatMessageLayout
import fm.here.design.components.chat.ChatSystemMessage
import fm.here.design.components.chat.ChatText
import fm.here.design.components.chat.MessageAlignment
import fm.here.design.components.chat.Reaction
import fm.here.design.components.profile.UserAvatar
import fm.here.design.components.profile.UserSummary
import fm.here.design.theme.PreviewSurface
import fm.here.design.theme.Shapes
import fm.here.design.util.LocalDateTimeFormatter
import fm.here.uicore.data.toDesign

/**
 * Used only for FeedItem.Unknown, which is also drawn at 80% alpha.
 */
private val UnknownTextStyle = TextStyle(fontSize = 14.sp, fontStyle = FontStyle.Italic, fontWeight = FontWeight.W400)

@Composable
fun FeedItem(
    item: FeedItem,
    user: UserSummary?,
    isOwn: Boolean,
    onAvatarClick: () -> Unit,
    onMessageClick: () -> Unit,
    onMessageLongClick: () -> Unit,
    onMessageDoubleClick: () -> Unit,
    modifier: Modifier = Modifier
) {
    val haptic = LocalHapticFeedback.current
    val messageAlignment = if (isOwn) MessageAlignment.End else MessageAlignment.Start

    // Long press gives haptic feedback before forwarding the click
    val onLongClickWithHaptic = remember(haptic, onMessageLongClick) {
        {
            // The wrapper lambda is remembered with haptic and onMessageLongClick as keys, so it
            // keeps one identity across recompositions and is rebuilt only when either changes.
            haptic.performHapticFeedback(HapticFeedbackType.LongPress)
            onMessageLongClick()
        }
    }

    // A null user still gets an avatar from UserSummary.EMPTY, and a null createdAt gives an empty
    // timestamp.
    ChatMessageLayout(
        avatar = {
            UserAvatar(
                user = user ?: UserSummary.EMPTY,
                modifier = Modifier.clickable { onAvatarClick() },
            )
        },
        displayName = if (item !is FeedItem.System) {
            // System items pass a null display name; other items use the user's name, or an empty
            // string when the user is unknown.
            user?.displayName ?: ""
        } else null,
        timestamp = item.createdAt?.let { LocalDateTimeFormatter.current.feedTimestamp(it) } ?: "",
        alignment = messageAlignment,
        reactions = {
            item.reactions.forEach {
                // Reactions are converted to the design model one at a time, in the order the item
                // stores them.
                Reaction(
                    reaction = it.toDesign(),
                    modifier = Modifier.unpositioned(),
                )
            }
        },
        modifier = modifier.combinedClickable(
            onLongClick = onLongClickWithHaptic,
            onDoubleClick = onMessageDoubleClick,
            onClick = onMessageClick,
        )
    ) {
        // Computed once and shared: text uses it as the bubble shape, and images are clipped to
        // it.
        val bubbleShape = Shapes.chatBubbleShape(messageAlignment)

        // System and outside-reaction items both go through ChatSystemMessage with the sender's
        // name; the outside-reaction message embeds item.text, e.g. "a rose" gives "has sent a
        // rose to this room!".
        when (item) {
            is FeedItem.Text -> {
                // Each style field is null when style is null, which leaves the defaults to
                // ChatText; a spValue of 16 becomes 16.sp.
                ChatText(
                    text = item.text ?: "",
                    backgroundColor = item.style?.background,
                    contentColor = item.style?.content,
                    fontFamily = item.style?.fontFamily,
                    shape = bubbleShape,
                    fontSize = item.style?.fontSize?.spValue?.sp,
                )
            }

            is FeedItem.System -> ChatSystemMessage(
                message = item.text.orEmpty(),
                displayName = user?.displayName,
            )

            is FeedItem.Image -> ChatImage(
                sourceUrl = item.url?.toUri(),
                modifier = Modifier.clip(bubbleShape),
            )

            is FeedItem.OutsideReaction -> ChatSystemMessage(
                message = "has sent ${item.text} to this room!",
                displayName = user?.displayName,
            )
            
            is FeedItem.Unknown -> Text(
                text = "unknown message",
                style = UnknownTextStyle,
                modifier = Modifier.alpha(0.8f),
            )
        }
    }
}

/**
 * Shows a start-aligned text item "Hello" from a sample user, with no-op callbacks.
 */
@Preview
@Composable
fun FeedItemPreview() {
    PreviewSurface(padding = 8.dp) {
        FeedItem(
            item = FeedItem.Text.EMPTY.copy(text = "Hello"),
            user = UserSummary.EMPTY.copy(
                id = UserId("@preview-user:chat.example"),
                displayName = "Preview User",
            ),
            isOwn = false,
            onAvatarClick = {},
            onMessageClick = {},
            onMessageLongClick = {},
            onMessageDoubleClick = {},
        )
    }
}
