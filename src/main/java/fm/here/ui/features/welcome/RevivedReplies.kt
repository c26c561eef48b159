/*
 * Renders the quoted-reply pieces of revived chats in Compose. replyAuthor and replyText turn a
 * reply into display strings. Those strings feed a tappable preview bubble, a composer bar with a
 * cancel button, and a dialog that loads and shows the original message. No state is held here:
 * callers pass in people, the own id and callbacks, and the dialog only reflects the loading,
 * error and message fields it is given.
 */
package fm.here.ui.features.welcome

import android.net.Uri
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.selection.SelectionContainer
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import fm.here.api.features.social.service.LocalChatReply
import fm.here.api.features.social.service.LocalPerson
import fm.here.core.features.social.RevivedChatsManager
import fm.here.design.components.Text
import fm.here.design.media.Image
import fm.here.design.media.MediaSource
import fm.here.design.theme.ColorPalette
import fm.here.ui.R

/**
 * The own-id match requires a non-null senderId, so a null sender with a null ownId is not shown
 * as "you". That case, and any sender missing from people, falls through to the unknown-member
 * label.
 */
@Composable
fun replyAuthor(senderId: String?, people: Map<String, LocalPerson>, ownId: String?): String = when {
    senderId != null && senderId == ownId -> stringResource(R.string.revived_messages_you)
    else -> people[senderId]?.let { displayName(it) } ?: stringResource(R.string.revived_unknown_member)
}

/**
 * The order of checks decides the label. A deleted reply always shows the deleted label, even if
 * it still has text. A non-null text is shown as is, even when empty. Only when text is null is
 * the type mapped, so "gif" and "sticker" share one label and any unlisted or null type gets the
 * generic message label.
 */
@Composable
fun replyText(reply: LocalChatReply): String = when {
    reply.deleted -> stringResource(R.string.revived_reply_deleted)
    reply.text != null -> reply.text ?: ""
    else -> stringResource(
        when (reply.type) {
            "image" -> R.string.revived_reply_photo
            "video" -> R.string.revived_reply_video
            "gif", "sticker" -> R.string.revived_reply_gif
            "voice note" -> R.string.revived_reply_voice
            "invite" -> R.string.revived_reply_invite
            else -> R.string.revived_reply_message
        },
    )
}

/**
 * The bubble is clickable only when onClick is given and the reply is not deleted. Otherwise an
 * empty Modifier is chained, so the background and padding are unchanged.
 */
@Composable
fun RevivedReplyPreview(
    reply: LocalChatReply,
    author: String,
    modifier: Modifier = Modifier,
    onClick: (() -> Unit)? = null,
) {
    // Resolved here because stringResource is composable and cannot be called inside the
    // non-composable semantics block below.
    val view = stringResource(R.string.revived_reply_original)
    Column(
        modifier
            .background(ColorPalette.mostlyPurple, RoundedCornerShape(8.dp))
            .then(
                // Only a live reply with a click handler opens the original message.
                if (onClick != null && !reply.deleted) {
                    Modifier
                        .clickable(onClick = onClick)
                        .semantics { contentDescription = view }
                } else {
                    Modifier
                },
            )
            .padding(horizontal = 12.dp, vertical = 8.dp),
    ) {
        // The author line is dropped for deleted replies, leaving only the deleted label.
        if (!reply.deleted) {
            Text(
                author,
                color = ColorPalette.white,
                fontSize = 12.sp,
                fontWeight = FontWeight.W700,
                maxLines = 1,
                overflow = TextOverflow.Ellipsis,
            )
        }
        Text(
            replyText(reply),
            color = ColorPalette.white,
            fontSize = 13.sp,
            maxLines = 2,
            overflow = TextOverflow.Ellipsis,
        )
    }
}

/**
 * The weight(1f) column takes the leftover width, so long author names or text ellipsize instead
 * of pushing the cancel button off the row. enabled only affects the cancel button.
 */
@Composable
fun RevivedReplyComposer(
    reply: LocalChatReply,
    author: String,
    enabled: Boolean,
    onCancel: () -> Unit,
) = Row(
    Modifier
        .fillMaxWidth()
        .background(ColorPalette.mostlyPurple)
        .padding(horizontal = 12.dp, vertical = 4.dp),
    horizontalArrangement = Arrangement.spacedBy(8.dp),
    verticalAlignment = Alignment.Top,
) {
    Column(Modifier.weight(1f)) {
        Text(
            stringResource(R.string.revived_reply_to, author),
            color = ColorPalette.white,
            fontSize = 12.sp,
            fontWeight = FontWeight.W700,
            maxLines = 1,
            overflow = TextOverflow.Ellipsis,
        )
        Text(
            replyText(reply),
            color = ColorPalette.white,
            fontSize = 13.sp,
            maxLines = 2,
            overflow = TextOverflow.Ellipsis,
        )
    }
    RevivedSecondaryButton(stringResource(R.string.revived_reply_cancel), onCancel, enabled = enabled)
}

/**
 * Retry appears only when error is non-null, above Close. The body checks loading before error, so
 * a view that is still loading shows the spinner even if an error is set.
 */
@Composable
fun RevivedOriginalMessage(
    view: RevivedChatsManager.OriginalMessage,
    people: Map<String, LocalPerson>,
    ownId: String?,
    onClose: () -> Unit,
    onRetry: () -> Unit,
) = RevivedDialog(
    onClose,
    stringResource(R.string.revived_reply_original),
    buttons = {
        if (view.error != null) {
            RevivedSecondaryButton(stringResource(R.string.revived_reply_retry), onRetry, Modifier.fillMaxWidth())
        }
        RevivedSecondaryButton(stringResource(R.string.revived_close), onClose, Modifier.fillMaxWidth())
    },
) {
    when {
        view.loading -> RevivedLoading()
        view.error != null -> Text(stringResource(R.string.revived_reply_unavailable))
        else -> {
            val message = view.message
            // A finished load with no error and a null message leaves the dialog body empty apart
            // from the buttons.
            if (message != null) {
                Text(
                    replyAuthor(message.senderId, people, ownId),
                    fontWeight = FontWeight.W700,
                )
                val image = message.imageUrl
                // An image URL wins over text, so a message with both shows only the image, capped
                // at 320dp high.
                if (image != null) {
                    Image(
                        MediaSource.Remote(Uri.parse(image), MediaSource.AssetType.ChatAsset),
                        null,
                        modifier = Modifier
                            .fillMaxWidth()
                            .heightIn(max = 320.dp),
                    )
                } else {
                    // Wrapped so the user can select and copy the message text.
                    SelectionContainer {
                        Text(
                            message.text
                                ?: replyText(LocalChatReply(message.id, message.senderId, message.type, null)),
                        )
                    }
                }
            }
        }
    }
}
