/*
 * Builds one chat row on the shared UserRow layout. The avatar slot shows a single face for a DM
 * and a stack of preview members for a group, the chat title stands in as the display name, the
 * latest message fills the extra info line, and the unread badge is the row's content. Tapping
 * anywhere on the padded row calls onClick unless enabled is false.
 */
package fm.here.ui.features.chats.chat

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import fm.here.core.data.toImmutableList
import fm.here.core.features.chat.data.MessageContent
import fm.here.design.components.AnimatedBadge
import fm.here.design.components.profile.UserAvatar
import fm.here.design.components.profile.UserAvatarStack
import fm.here.design.components.profile.UserRow
import fm.here.design.components.profile.UserSummary
import fm.here.ui.R
import fm.here.ui.features.chats.ChatSummary

/** One chat in a chat list: its face(s), title, latest message and unread count. */
@Composable
fun ChatsRow(
    summary: ChatSummary,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
    enabled: Boolean = true,
) {
    // A DM with no other user falls back to UserSummary.EMPTY, and null group members are dropped.
    // Clickable comes before padding, so the padding is tappable too. Text and system messages
    // show their own text, each media kind shows a fixed "sent" string, and no latest message or
    // any other content type leaves the line empty.
    UserRow(
        avatar = {
            when (summary) {
                is ChatSummary.Dm -> UserAvatar(summary.otherUser ?: UserSummary.EMPTY, Modifier.size(56.dp))
                is ChatSummary.Group -> UserAvatarStack(
                    summary.previewMembers.filterNotNull().toImmutableList(),
                    Modifier.size(56.dp),
                )
            }
        },
        displayName = summary.title,
        username = null,
        modifier = modifier.clickable(enabled = enabled, onClick = onClick).padding(horizontal = 16.dp, vertical = 8.dp),
        extraInfo = when (val content = summary.latestMessage?.content) {
            is MessageContent.Text -> content.message
            is MessageContent.System -> content.text
            is MessageContent.Video -> stringResource(R.string.chats_sent_video)
            is MessageContent.Sticker -> stringResource(R.string.chats_sent_sticker)
            is MessageContent.Gif -> stringResource(R.string.chats_sent_gif)
            is MessageContent.Image -> stringResource(R.string.chats_sent_image)
            is MessageContent.VoiceNote -> stringResource(R.string.chats_sent_voice_note)
            is MessageContent.Invite -> stringResource(R.string.chats_sent_invite)
            else -> null
        },
    ) {
        // The unread count goes to the badge unchanged.
        AnimatedBadge(count = summary.unreadCount)
    }
}
