/*
 * Renders a loaded chat's message list by handing its messages, pending messages and scroll state
 * to ChatMessagesContent. For group chats it also supplies a clickable sender avatar and a welcome
 * header with action buttons. Every avatar or button click becomes a Chat.Event sent through
 * state.send. The only local state is the remembered click lambdas and interaction sources.
 * ChatTopperButton is the shared icon-and-label button for the header. The preview draws an empty
 * loaded state with hasFriends set to false.
 */
package fm.here.ui.features.chats

import androidx.compose.animation.AnimatedContent
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.togetherWith
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.painter.Painter
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import fm.here.base.data.UserId
import fm.here.design.components.CircularProgressIndicator
import fm.here.design.components.Icon
import fm.here.design.components.Text
import fm.here.design.components.profile.UserAvatar
import fm.here.design.components.profile.UserSummary
import fm.here.design.theme.Icons
import fm.here.design.theme.PreviewSurface
import fm.here.design.theme.ripple
import fm.here.ui.R
import fm.here.ui.features.chats.chat.Chat
import fm.here.ui.features.chats.chat.ChatMessagesContent
import kotlinx.collections.immutable.persistentMapOf

/**
 * Both avatar and header are passed as null when state.isDm is true, so direct messages get no
 * per-message avatars and no welcome block. listState and contentPadding pass through unchanged,
 * so the caller owns scrolling and insets.
 */
@Composable
fun ChatMessagesList(
    state: Chat.State.Loaded,
    listState: LazyListState,
    modifier: Modifier = Modifier,
    contentPadding: PaddingValues = PaddingValues(),
) {
    ChatMessagesContent(
        messagesState = state.messagesState,
        pendingMessagesState = state.pendingMessagesState,
        listState = listState,
        chatName = state.name,
        modifier = modifier,
        contentPadding = contentPadding,
        avatar = if (state.isDm) null else {
            // The user may be null. If the user or its id is null, the modifier falls back to a
            // plain Modifier, so the avatar is not clickable, and UserSummary.EMPTY is drawn in
            // place of the missing user.
            @Composable { user ->
                val modifier = user?.id?.let { userId ->
                    Modifier.clickable(
                        interactionSource = remember { MutableInteractionSource() },
                        indication = ripple(bounded = false, radius = 24.dp),
                        onClick = remember(state, userId) {
                            { state.send(Chat.Event.OnProfileClick(userId, false)) }
                        }
                    )
                } ?: Modifier
                UserAvatar(
                    user = user ?: UserSummary.EMPTY,
                    modifier = modifier,
                )
            }
        },
        header = if (state.isDm) null else {
            @Composable {
                Column(
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(horizontal = 16.dp),
                    horizontalAlignment = Alignment.CenterHorizontally,
                ) {
                    // Capping the width at 280.dp makes a long chat name wrap into centered lines
                    // rather than spanning the whole screen.
                    Text(
                        modifier = Modifier.widthIn(max = 280.dp),
                        text = stringResource(R.string.group_welcome_to_group_fmt, state.name),
                        fontWeight = FontWeight.W700,
                        fontSize = 20.sp,
                        textAlign = TextAlign.Center,
                    )
                    Spacer(Modifier.size(8.dp))
                    Text(
                        modifier = Modifier.widthIn(max = 280.dp),
                        text = stringResource(R.string.group_welcome_to_group_hint),
                        fontWeight = FontWeight.W600,
                        fontSize = 14.sp,
                        textAlign = TextAlign.Center,
                    )
                    Spacer(Modifier.size(16.dp))
                    // Top alignment keeps the icons level even when one button's label wraps to
                    // more lines than the others.
                    Row(verticalAlignment = Alignment.Top) {
                        // The add-friends button appears only when hasFriends is true, so the row
                        // holds two or three buttons; theme and share are always shown. Each click
                        // lambda is remembered against state, so a new Loaded state builds fresh
                        // lambdas that send to it.
                        if (state.hasFriends) {
                            ChatTopperButton(
                                icon = Icons.addFriend,
                                text = stringResource(R.string.group_add_friends),
                                onClick = remember(state) {
                                    { state.send(Chat.Event.OnAddFriendClick) }
                                },
                            )
                        }
                        ChatTopperButton(
                            icon = Icons.palette,
                            text = stringResource(R.string.group_change_theme),
                            onClick = remember(state) {
                                { state.send(Chat.Event.GoToSkinPicker) }
                            },
                        )
                        ChatTopperButton(
                            icon = Icons.share,
                            text = stringResource(R.string.group_share_link),
                            onClick = remember(state) {
                                { state.send(Chat.Event.OnShareLinkClick) }
                            },
                        )
                    }
                }
            }
        },
    )
}

/**
 * The shape is clipped before clickable so the ripple stays inside the 8.dp rounded corners. The
 * padding comes after clickable, so the 8.dp inset is part of the touch area. Setting inProgress
 * disables the click and swaps the icon for a spinner; every call in this file leaves it false.
 */
@Composable
private fun ChatTopperButton(
    icon: Painter,
    text: String,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
    inProgress: Boolean = false,
) {
    Column(
        modifier = modifier
            .clip(RoundedCornerShape(8.dp))
            .clickable(
                enabled = !inProgress,
                role = Role.Button,
                onClick = onClick,
            )
            .padding(8.dp),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        // The icon and the spinner cross-fade. Both are 32.dp, so the button keeps its size while
        // switching.
        AnimatedContent(
            targetState = inProgress,
            transitionSpec = { fadeIn() togetherWith fadeOut() },
            label = "inProgress",
        ) { inProgress ->
            if (inProgress) {
                CircularProgressIndicator(
                    modifier = Modifier.size(32.dp),
                )
            } else {
                // The icon has no content description; the Text label below is the only readable
                // text inside the clickable column.
                Icon(
                    painter = icon,
                    contentDescription = null,
                    modifier = Modifier.size(32.dp),
                )
            }
        }
        Spacer(Modifier.size(8.dp))
        Text(
            text = text,
            fontSize = 10.sp,
            fontWeight = FontWeight.W700,
            textAlign = TextAlign.Center,
        )
    }
}

@Preview
@Composable
private fun ChatMessagesListPreview() {
    PreviewSurface {
        // With hasFriends false, the add-friends button is hidden whenever this empty state shows
        // the group header.
        ChatMessagesList(
            state = Chat.State.Loaded.EMPTY.copy(hasFriends = false),
            listState = rememberLazyListState(),
        )
    }
}
