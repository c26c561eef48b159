/*
 * Renders the in-app notification overlay for a signed-in state, and draws nothing for any other
 * state. A FriendAccepted notification plays a full-screen confetti and avatar animation outside
 * the sliding shade. Every notification value also goes to AnimatedContent, which slides the old
 * card out and the new one in. Each card turns taps into Events sent through state.send, and both
 * the friendship animation and the message card's five-second timer send Event.Dismiss on their
 * own when they finish. User details are looked up in state.users by id, and UserSummary.EMPTY is
 * drawn when an id has no entry.
 */
package fm.here.ui.features.notifications

import androidx.compose.animation.AnimatedContent
import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.EaseOut
import androidx.compose.animation.core.Spring
import androidx.compose.animation.core.VectorConverter
import androidx.compose.animation.core.animate
import androidx.compose.animation.core.spring
import androidx.compose.animation.core.tween
import androidx.compose.animation.slideInVertically
import androidx.compose.animation.slideOutVertically
import androidx.compose.animation.togetherWith
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.imePadding
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.sizeIn
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.layout.wrapContentSize
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.key
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.graphics.painter.Painter
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.IntOffset
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.em
import androidx.compose.ui.unit.sp
import com.airbnb.lottie.compose.LottieAnimation
import com.airbnb.lottie.compose.LottieCompositionSpec
import com.airbnb.lottie.compose.animateLottieCompositionAsState
import com.airbnb.lottie.compose.rememberLottieComposition
import com.slack.circuit.runtime.ui.Ui
import fm.here.base.data.UserId
import fm.here.core.data.GroupId
import fm.here.core.data.Url
import fm.here.core.data.immutableListOf
import fm.here.core.data.toImmutableList
import fm.here.core.data.toImmutableMap
import fm.here.core.data.toImmutableSet
import fm.here.core.features.chat.data.ChatMessage
import fm.here.core.features.chat.data.ChatSummary
import fm.here.core.features.chat.data.MessageContent
import fm.here.design.components.ActionButton
import fm.here.design.components.Icon
import fm.here.design.components.Text
import fm.here.design.components.profile.PackedCircles
import fm.here.design.components.profile.UserAvatar
import fm.here.design.components.profile.UserRow
import fm.here.design.components.profile.UserSummary
import fm.here.design.media.Image
import fm.here.design.media.MediaSource
import fm.here.design.padding.consumeContentPadding
import fm.here.design.theme.ColorPalette
import fm.here.design.theme.Icons
import fm.here.design.theme.LocalContentColor
import fm.here.design.theme.PreviewSurface
import fm.here.design.theme.Shapes
import fm.here.design.theme.ripple
import fm.here.ui.R
import fm.here.ui.features.notifications.NotificationOverlay.Event
import fm.here.ui.features.notifications.NotificationOverlay.State.Authed
import fm.here.ui.features.notifications.NotificationOverlay.State.NotificationData
import fm.here.uicore.data.toDesign
import kotlin.time.Duration.Companion.seconds
import kotlinx.collections.immutable.PersistentMap
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * Circuit entry point: only an Authed state composes anything, and for any other state the
 * overlay's composition is left empty.
 */
object NotificationOverlayUi : Ui<NotificationOverlay.State> {
    @Composable
    override fun Content(state: NotificationOverlay.State, modifier: Modifier) {
        when (state) {
            is NotificationOverlay.State.Authed -> {
                NotificationOverlayContent(state, modifier)
            }
            else -> {}
        }
    }
}

/**
 * Stacks two layers in one Box: the friendship animation, composed only while the notification is
 * FriendAccepted, and above it the AnimatedContent shade. For FriendAccepted and None the shade
 * composes an empty box, so the animation underneath stays visible.
 */
@Composable
internal fun NotificationOverlayContent(
    state: Authed,
    modifier: Modifier = Modifier,
) = Box(modifier) {
    state.notification.let { data ->
        // Play a sub-animation when a new friend is accepted.
        remember(data) { data as? NotificationData.FriendAccepted }
            ?.let { notification ->
                val byUser = state.users[notification.userId]
                val withUser = state.users[notification.newFriendId]
                // Each distinct FriendAccepted value gets its own composition here, so the
                // remembered alpha and offset animatables inside start again from their initial
                // values for a new friendship instead of carrying on from the last run.
                key(notification) {
                    // Remembered per state, so the same lambda instance is passed while state is
                    // unchanged; calling it ends the animation by sending Event.Dismiss.
                    val onComplete = remember(state) {
                        { state.send(Event.Dismiss) }
                    }
                    FriendshipAnimation(
                        user = byUser,
                        otherUser = withUser,
                        onComplete = onComplete,
                        modifier = Modifier.fillMaxSize(),
                    )
                }
            }

        // The target is the whole NotificationData value, so any new value that is not equal to
        // the current one starts a slide, even a second notification of the same kind. Moving to
        // None slides the card out and leaves an empty box.
        AnimatedContent(
            targetState = data,
            modifier = Modifier.fillMaxSize(),
            transitionSpec = {
                // low-bounce spring for sliding the notification in and out
                val spec = spring<IntOffset>(
                    dampingRatio = Spring.DampingRatioLowBouncy,
                    stiffness = Spring.StiffnessMediumLow,
                )
                slideInVertically(spec) togetherWith slideOutVertically(spec)
            },
            label = "notification shade",
        ) {
            // TopCenter pins every card to the top edge of the overlay, and the card's own
            // modifiers decide its width.
            Box(Modifier.fillMaxSize(), contentAlignment = Alignment.TopCenter) {
                NotificationContent(
                    state = state,
                    data = it,
                    modifier = Modifier.consumeContentPadding().imePadding(),
                )
            }
        }
    }
}

/**
 * Maps each NotificationData kind to its card and builds the click lambdas that turn taps into
 * Events; FriendAccepted and None compose nothing here. The lambdas are remembered per state and
 * data, so a card keeps the same callbacks across recompositions while its notification is
 * unchanged. The preview calls this directly, without the overlay's animation layers.
 */
@Composable
fun NotificationContent(
    state: Authed,
    data: NotificationData,
    modifier: Modifier = Modifier
) = when (data) {
    // handled outside of content
    is NotificationData.FriendAccepted -> Unit
    NotificationData.None -> Unit
    // other notification types
    is NotificationData.FriendRequest -> {
        // Null when the requester is not in state.users; the card then gets the empty avatar and
        // null names.
        val user = state.users[data.userId]
        val onAcceptClick = remember(state, data) {
            { state.send(Event.OnAcceptFriendRequestClick(data.userId)) }
        }
        val onIgnoreClick = remember(state, data) {
            { state.send(Event.OnIgnoreFriendRequestClick(data.userId)) }
        }
        FriendRequestNotification(
            user = user,
            onAcceptClick = onAcceptClick,
            onIgnoreClick = onIgnoreClick,
            modifier = modifier,
        )
    }
    is NotificationData.DmCall -> {
        // A caller is only found for a DM member list. For group members, or a DM whose
        // otherUserId is null or not in users, user is null and the card shows the empty avatar.
        val user = data.chat.members.let { it as? ChatSummary.Members.Dm }?.otherUserId
            ?.let { state.users[it] }
        // Accept and ignore send the same three ids: the chat id, the message id and the invite's
        // room id of this notification. They are rebuilt only when state or data changes.
        val onAcceptClick = remember(state, data) {
            {
                state.send(
                    Event.OnAcceptCallClick(
                        chatId = data.chat.id,
                        messageId = data.message.id,
                        roomId = data.invite.roomId,
                    )
                )
            }
        }
        val onIgnoreClick = remember(state, data) {
            {
                state.send(
                    Event.OnIgnoreCallClick(
                        chatId = data.chat.id,
                        messageId = data.message.id,
                        roomId = data.invite.roomId,
                    )
                )
            }
        }
        DmCallNotification(
            user = user,
            onAcceptClick = onAcceptClick,
            onIgnoreClick = onIgnoreClick,
            modifier = modifier,
        )
    }
    is NotificationData.Message -> {
        val chat = data.chat
        val message = data.message
        // isDm is derived from the member list type at click time, so a group chat sends false
        // along with its groupId.
        val onReplyClick = remember(state, data) {
            {
                state.send(
                    Event.OnReplyClick(
                        chatId = data.chat.id,
                        groupId = data.chat.groupId,
                        isDm = data.chat.members is ChatSummary.Members.Dm,
                    )
                )
            }
        }
        // Keyed on state alone, because Dismiss carries no notification data. The card's own
        // countdown also calls this when it runs out.
        val onCloseClick = remember(state) {
            { state.send(Event.Dismiss) }
        }
        MessageNotification(
            chat = chat,
            users = state.users,
            message = message,
            onReplyClick = onReplyClick,
            onCloseClick = onCloseClick,
            modifier = modifier,
        )
    }
}

/**
 * Shows confetti and two avatars that slide from far apart toward the centre, then fades the whole
 * square out and calls onComplete. The square is kept 1:1 and at most 500 dp on each side, so
 * avatar size and starting offset scale with its width.
 */
@Composable
private fun FriendshipAnimation(
    user: UserSummary?,
    otherUser: UserSummary?,
    onComplete: () -> Unit,
    modifier: Modifier = Modifier,
) {
    // Starts fully opaque, so the avatars and confetti are visible from the first frame; only the
    // fade in the effect below lowers it.
    val alphaAnimatable = remember { Animatable(1F) }

    BoxWithConstraints(
        modifier
            .wrapContentSize()
            .sizeIn(maxWidth = 500.dp, maxHeight = 500.dp)
            .aspectRatio(1f)
            // because this is composing outside the overlay transition,
            // we will use an explicit alpha animation over the composition
            .graphicsLayer {
                alpha = alphaAnimatable.value
            },
        contentAlignment = Alignment.Center,
    ) {
        // Example: on a 400 dp wide screen the square is 400 dp, so each avatar is 100 dp and
        // starts 200 dp out from its Row position; at the 500 dp cap these are 125 dp and 250 dp.
        val avatarSize = maxWidth / 4
        val offsetInitial = maxWidth / 2

        val composition by rememberLottieComposition(LottieCompositionSpec.RawRes(R.raw.confetti))
        // The effect below never reads this progress, so dismissal timing comes only from the
        // delay and the fade, not from the confetti's length.
        val progress by animateLottieCompositionAsState(composition)

        // Only the first offsetInitial is remembered, and a later size change does not reset it.
        // The spring brings it down to 40 dp, so each avatar ends 40 dp further out than its Row
        // position, leaving a gap of 4 + 40 + 40 = 84 dp between the two.
        val offsetAnimatable = remember { Animatable(offsetInitial, Dp.VectorConverter) }

        // The effect is keyed on Unit, so it runs once per composition of this node; the caller's
        // key(notification) is what restarts it for a new friendship. onComplete waits only on the
        // joined alpha fade, which starts after a one-second hold and lasts 500 ms. The offset
        // spring runs alongside it and only keeps the coroutineScope open until it ends.
        LaunchedEffect(Unit) {
            coroutineScope {
                launch {
                    offsetAnimatable.animateTo(
                        targetValue = 40.dp,
                        animationSpec = spring(
                            dampingRatio = Spring.DampingRatioNoBouncy,
                            stiffness = Spring.StiffnessMediumLow,
                        ),
                    )
                }
                delay(1.seconds)
                launch {
                    alphaAnimatable.animateTo(
                        targetValue = 0F,
                        animationSpec = tween(durationMillis = 500),
                    )
                }.join()

                onComplete()
            }
        }

        LottieAnimation(
            composition = composition,
            progress = { progress },
            modifier = Modifier.fillMaxSize(),
        )
        Row {
            // The newFriendId user is drawn on the left and the notification's userId user on the
            // right.
            UserAvatar(
                user = otherUser ?: UserSummary.EMPTY,
                modifier = Modifier.size(avatarSize).offset {
                    // The left avatar is pushed left by the offset and the right one pushed right
                    // by the same amount, so the two move symmetrically. The lambda form of offset
                    // reads the value at placement time, so each frame moves them without
                    // recomposing.
                    IntOffset(-offsetAnimatable.value.roundToPx(), 0)
                },
                borderWidth = 4.dp,
                borderColor = ColorPalette.white,
            )
            Spacer(modifier = Modifier.size(4.dp))
            UserAvatar(
                user = user ?: UserSummary.EMPTY,
                modifier = Modifier.size(avatarSize).offset {
                    IntOffset(offsetAnimatable.value.roundToPx(), 0)
                },
                borderWidth = 4.dp,
                borderColor = ColorPalette.white,
            )
        }
    }
}

/**
 * A notification that disappears after several seconds
 */
@Composable
private fun MessageNotification(
    chat: ChatSummary,
    users: PersistentMap<UserId, UserSummary>,
    message: ChatMessage,
    onReplyClick: () -> Unit,
    onCloseClick: () -> Unit,
    modifier: Modifier = Modifier,
) {
    // remaining time before this closes, decreases to 0.
    var progress by remember { mutableFloatStateOf(1f) }

    // Keyed on message, so a new message restarts the countdown at animate's initialValue of 1. If
    // the card leaves composition before the five seconds are up, the effect is cancelled inside
    // animate and onCloseClick is not reached.
    LaunchedEffect(message) {
        // animate suspends until the animation completes, then the notification closes
        animate(
            initialValue = 1f,
            targetValue = 0f,
            animationSpec = tween(
                durationMillis = 5000,
                easing = EaseOut,
            ),
        ) { value, _ ->
            progress = value
        }
        onCloseClick()
    }

    // Inside the card Box: the close icon sits at top end, avatar and text on the left, REPLY at
    // bottom end, and the countdown bar along the bottom edge.
    Notification(modifier) {
        // clickable comes before padding, so the 8 dp around the icon is part of its touch target.
        Icon(
            Icons.clear,
            contentDescription = null,
            modifier = Modifier
                .align(Alignment.TopEnd)
                .clickable(
                    interactionSource = remember { MutableInteractionSource() },
                    indication = ripple(bounded = false),
                    onClick = onCloseClick,
                )
                .padding(8.dp),
            tint = ColorPalette.halfWhite,
        )
        // With both paddings the insets are 16 dp start, 56 dp end, 12 dp top and 20 dp bottom.
        Row(
            Modifier
                .padding(8.dp)
                .padding(end = 48.dp, start = 8.dp, top = 4.dp, bottom = 12.dp),
            horizontalArrangement = Arrangement.spacedBy(16.dp),
        ) {
            // For groups, randomSeed is taken from chat.id's hash, so a given chat packs its
            // member avatars the same way on every recomposition.
            when (val members = chat.members) {
                is ChatSummary.Members.Group -> {
                    // show a pack of users in this group
                    PackedCircles(
                        items = members.memberIds.toImmutableList(),
                        modifier = Modifier.size(48.dp),
                        randomSeed = chat.id.hashCode(),
                        itemContent = { memberId ->
                            UserAvatar(
                                user = users[memberId] ?: UserSummary.EMPTY,
                                modifier = Modifier.fillMaxSize(),
                            )
                        },
                    )
                }
                is ChatSummary.Members.Dm -> {
                    // show the other user in this dm
                    val user = members.otherUserId?.let { users[it] }
                    // A DM whose otherUserId is null or not in users shows the empty avatar at the
                    // same 48 dp size.
                    UserAvatar(
                        user = user ?: UserSummary.EMPTY,
                        modifier = Modifier.size(48.dp),
                        borderWidth = 2.dp,
                        borderColor = ColorPalette.white,
                    )
                }
            }

            Column(verticalArrangement = Arrangement.spacedBy(4.dp)) {
                val content = message.content
                // Null when the message has no userId or the sender is not in users.
                val user = message.userId?.let { users[it] }
                // The sender label falls back from display name to username to chat title, then to
                // empty. For example, a sender with no display name but username previewer1 shows
                // "previewer1 • Now". The time part is always the literal Now.
                Text(
                    text = "${user?.displayName ?: user?.username ?: chat.title.orEmpty()} • Now",
                    modifier = Modifier.alpha(0.75f),
                    fontSize = 12.sp,
                    fontWeight = FontWeight.Bold,
                    maxLines = 1,
                )
                // preview
                val contentPreviewText: String? = when (content) {
                    // context dependent content or text
                    is MessageContent.Invite -> null
                    is MessageContent.Unknown -> null

                    // text types, show the text
                    is MessageContent.System -> content.text
                    is MessageContent.Text -> content.message
                    // media types, have alternate string resources
                    is MessageContent.Video -> stringResource(R.string.chats_sent_video)
                    is MessageContent.Sticker -> stringResource(R.string.chats_sent_sticker)
                    is MessageContent.Gif -> stringResource(R.string.chats_sent_gif)
                    is MessageContent.Image -> stringResource(R.string.chats_sent_image)
                    is MessageContent.VoiceNote -> stringResource(R.string.chats_sent_voice_note)
                }

                // Shows, in order, a 12 dp sender avatar, a 48 dp media thumbnail and up to two
                // lines of preview text. For Invite and Unknown content the preview text is empty.
                Row(
                    horizontalArrangement = Arrangement.spacedBy(8.dp),
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    // show message user if sent from user
                    if (message.userId != null) {
                        // Drawn whenever the message has a userId, even when that user is missing
                        // from users, in which case it is the empty avatar.
                        UserAvatar(
                            user = user ?: UserSummary.EMPTY,
                            modifier = Modifier.size(12.dp),
                        )
                    }

                    // show the preview media if any
                    val previewMedia: Url? = when (content) {
                        is MessageContent.Image -> content.imageUrl
                        is MessageContent.Sticker -> content.url
                        is MessageContent.Gif -> content.url
                        is MessageContent.Video -> content.videoUrl

                        is MessageContent.System -> null
                        is MessageContent.Text -> null
                        is MessageContent.VoiceNote -> null
                        is MessageContent.Invite -> null
                        is MessageContent.Unknown -> null
                    }
                    // Only image, sticker, gif and video content has a preview URL. Stickers are
                    // drawn unclipped, and the others get 8 dp rounded corners.
                    if (previewMedia != null) {
                        Image(
                            previewMedia.toDesign(MediaSource.AssetType.ChatAsset),
                            contentDescription = null,
                            modifier = if (content is MessageContent.Sticker)
                                Modifier.size(48.dp)
                            else
                                Modifier.size(48.dp).clip(RoundedCornerShape(8.dp)),
                            contentScale = ContentScale.Crop,
                        )
                    }

                    // content preview text
                    Text(
                        text = contentPreviewText.orEmpty(),
                        fontSize = 14.sp,
                        fontWeight = FontWeight.SemiBold,
                        maxLines = 2,
                    )
                }
            }
        }

        // Its padding comes after clickable, so the touch area is 16 dp wider and 24 dp taller
        // than the text itself.
        Text(
            text = "REPLY",
            modifier = Modifier
                .align(Alignment.BottomEnd)
                .clickable(
                    interactionSource = remember { MutableInteractionSource() },
                    indication = ripple(bounded = false),
                    onClick = onReplyClick,
                )
                .padding(horizontal = 8.dp, vertical = 12.dp),
            color = ColorPalette.herePurple,
            fontSize = 10.sp,
            fontWeight = FontWeight.ExtraBold,
            letterSpacing = 0.1.em,
        )

        // The bar's width is the remaining fraction: 1 fills the card, 0 collapses it. With
        // EaseOut it shrinks fastest at the start. Before the first frame of the effect, progress
        // is still 1, so the bar starts full.
        Box(
            Modifier
                .align(Alignment.BottomStart)
                .fillMaxWidth(progress)
                .height(4.dp)
                .background(ColorPalette.hereEmerald, Shapes.pill)
        )
    }
}

/**
 * Passes the friend request title and add-friend icon to NotificationWithTitle; user is null when
 * the requester is not in state.users.
 */
@Composable
private fun FriendRequestNotification(
    user: UserSummary?,
    onAcceptClick: () -> Unit,
    onIgnoreClick: () -> Unit,
    modifier: Modifier = Modifier
) = NotificationWithTitle(
    user = user,
    title = "New Friend Request!",
    titleIcon = Icons.addFriend,
    onAcceptClick = onAcceptClick,
    onIgnoreClick = onIgnoreClick,
    modifier = modifier,
)

/**
 * Same layout as the friend request card but with the call title and icon; NotificationContent
 * passes a null user for group chats and for callers not in state.users.
 */
@Composable
private fun DmCallNotification(
    user: UserSummary?,
    onAcceptClick: () -> Unit,
    onIgnoreClick: () -> Unit,
    modifier: Modifier = Modifier
) = NotificationWithTitle(
    user = user,
    title = "Incoming Call!",
    titleIcon = Icons.callToRoom,
    onAcceptClick = onAcceptClick,
    onIgnoreClick = onIgnoreClick,
    modifier = modifier,
)

/**
 * A notification that asks you to respond
 */
@Composable
private fun NotificationWithTitle(
    user: UserSummary?,
    title: String,
    titleIcon: Painter,
    onAcceptClick: () -> Unit,
    onIgnoreClick: () -> Unit,
    modifier: Modifier = Modifier
) = Notification(modifier) {
    Column(
        Modifier.fillMaxWidth().padding(8.dp).padding(start = 8.dp),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        // Only the title row is tinted emerald; the user row below sits outside this provider and
        // keeps the surrounding content color.
        CompositionLocalProvider(LocalContentColor provides ColorPalette.hereEmerald) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                Icon(titleIcon, contentDescription = null, modifier = Modifier.size(16.dp))
                Spacer(Modifier.size(4.dp))

                Text(
                    text = title,
                    fontSize = 12.sp,
                    fontWeight = FontWeight.Bold,
                    maxLines = 1,
                )
            }
        }
        // When user is null, the empty avatar is drawn and both names are passed as null.
        UserRow(
            avatar = {
                UserAvatar(
                    user = user ?: UserSummary.EMPTY,
                    modifier = Modifier.size(48.dp),
                    borderWidth = 2.dp,
                    borderColor = ColorPalette.white
                )
            },
            displayName = user?.displayName,
            username = user?.username,
            modifier = Modifier.padding(vertical = 8.dp),
        ) {
            // The accept button uses the emerald color and ignore the faint white clear icon. Both
            // only invoke the handlers given, so what accepting or ignoring does is decided in
            // NotificationContent.
            ActionButton(
                icon = Icons.confirm,
                contentDescription = null,
                onClick = onAcceptClick,
                color = ColorPalette.hereEmerald,
            )
            ActionButton(
                icon = Icons.clear,
                contentDescription = null,
                onClick = onIgnoreClick,
                color = ColorPalette.faintWhite,
            )
        }
    }
}

/**
 * Shared card frame for every notification: a 16 dp outer margin, then a shadowed, rounded dark
 * purple background with 12 dp corners, clipped so content such as the countdown bar is cut to
 * those corners. Padding comes first so the margin lies outside the shadow. widthIn comes before
 * fillMaxWidth, so the card fills the width only up to 360 dp; on a 400 dp parent it is 360 dp, on
 * a 320 dp parent 288 dp.
 */
@Composable
private fun Notification(
    modifier: Modifier = Modifier,
    content: @Composable BoxScope.() -> Unit
) = Box(
    modifier
        .padding(16.dp)
        .shadow(
            elevation = 12.dp,
            shape = RoundedCornerShape(12.dp),
        )
        .background(
            ColorPalette.darkPurple,
            RoundedCornerShape(12.dp),
        )
        .clip(RoundedCornerShape(12.dp))
        .widthIn(max = 360.dp)
        .fillMaxWidth(),
    content = content,
)


/**
 * Stacks every card kind in one scrollable column: a DM call, a friend request, a group message,
 * and one DM message for each content type in sendables.
 */
@Preview
@Composable
fun NotificationOverlayPreview() {

    // Three users with ids 1 to 3. The first one is the sender or requester in every preview card.
    val otherUsers = (1..3).map {
        UserSummary.EMPTY.copy(
            id = UserId(it.toString()),
            displayName = "Preview User $it",
            username = "previewer$it",
        )
    }
    val sendables = immutableListOf(
        MessageContent.Text("Preview Message"),
        MessageContent.Gif(Url.EMPTY),
        MessageContent.Image(Url.EMPTY),
        MessageContent.Video(Url.EMPTY),
        MessageContent.VoiceNote(Url.EMPTY),
        MessageContent.Sticker(Url.EMPTY),
    )

    // The DM's other user is the first preview user, so the call card and the DM message avatars
    // show that user.
    val dm = ChatSummary.EMPTY.copy(
        members = ChatSummary.Members.Dm(
            userId = otherUsers[1].id,
            otherUserId = otherUsers[0].id,
        )
    )
    val group = ChatSummary.EMPTY.copy(
        title = otherUsers.first().displayName,
        members = ChatSummary.Members.Group(otherUsers.map { it.id }.toImmutableSet()),
        groupId = GroupId.EMPTY,
        groupName = "Preview Group",
    )

    // FriendAccepted is left out, since NotificationContent draws nothing for it.
    val notifications = immutableListOf(
        NotificationData.DmCall(
            chat = dm, // group doesn't have calls
            message = ChatMessage.EMPTY.copy(
                userId = otherUsers.first().id,
                content = MessageContent.Invite.EMPTY,
            ),
            invite = MessageContent.Invite.EMPTY,
        ),
        NotificationData.FriendRequest(otherUsers.first().id),
        NotificationData.Message(
            chat = group,
            message = ChatMessage.EMPTY.copy(
                userId = otherUsers.first().id,
                content = MessageContent.Gif.EMPTY
            )
        )
    ) + sendables.map { content ->
        NotificationData.Message(
            chat = dm.copy(title = otherUsers.first().displayName),
            message = ChatMessage.EMPTY.copy(
                userId = otherUsers.first().id,
                content = content
            )
        )
    }
    // Only users is filled in on the empty Authed state, keyed by id so that every lookup in the
    // cards finds a preview user.
    val authed = Authed.EMPTY.copy(users = otherUsers.associateBy { it.id }.toImmutableMap())
    PreviewSurface {
        Column(Modifier.fillMaxSize().verticalScroll(rememberScrollState())) {
            notifications.forEach {
                // Each card gets its own composition, so each message card runs its own
                // five-second countdown.
                key(it) {
                    NotificationContent(
                        authed,
                        it
                    )
                }
            }
        }
    }
}
