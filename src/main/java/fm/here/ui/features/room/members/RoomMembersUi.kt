/*
 * Draws the room members sheet as a Circuit UI: a dark column up to 360dp wide, holding a
 * scrolling list grouped into here, not here, banned and waitlisted, with call-friends and
 * share-invite buttons below it. Every value comes from RoomMembers.State. Each row looks up its
 * id in the state's maps and falls back to an empty summary, to Callable, or to no friend status.
 * Every user action goes back through state.send as a RoomMembers.Event. A member row's trailing
 * slot switches on friend request status and, for friends, on call state.
 */
package fm.here.ui.features.room.members

import fm.here.core.data.toImmutableMap
import androidx.compose.ui.res.stringResource
import androidx.compose.animation.AnimatedContent
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.snapshotFlow
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.airbnb.lottie.compose.LottieAnimation
import com.airbnb.lottie.compose.LottieCompositionSpec
import com.airbnb.lottie.compose.LottieConstants
import com.airbnb.lottie.compose.animateLottieCompositionAsState
import com.airbnb.lottie.compose.rememberLottieComposition
import com.slack.circuit.runtime.ui.Ui
import fm.here.base.data.UserId
import fm.here.core.data.immutableListOf
import fm.here.core.data.immutableMapOf
import fm.here.core.data.immutableSetOf
import fm.here.core.data.toImmutableList
import fm.here.design.components.ActionButton
import fm.here.design.components.CircularProgressIndicator
import fm.here.design.components.Icon
import fm.here.design.components.IconButton
import fm.here.design.components.Text
import fm.here.design.components.profile.Mood
import fm.here.design.components.profile.MoodBubble
import fm.here.design.components.profile.UserAvatar
import fm.here.design.components.profile.UserRow
import fm.here.design.components.profile.UserSummary
import fm.here.design.padding.PaddingValuesSides
import fm.here.design.padding.consumeContentPadding
import fm.here.design.theme.ColorPalette
import fm.here.design.theme.Icons
import fm.here.design.theme.LocalContentColor
import fm.here.design.theme.PreviewSurface
import fm.here.ui.R
import fm.here.ui.data.PendingRequestStatus
import fm.here.ui.features.friends.SentRequestStatus
import fm.here.ui.features.room.waitlist.RoomWaitlist
import kotlinx.coroutines.flow.first

/**
 * The Circuit entry point, which hands the state and modifier straight to RoomMembersContent.
 */
public object RoomMembersUi : Ui<RoomMembers.State> {
  @Composable
  override fun Content(
    state: RoomMembers.State,
    modifier: Modifier,
  ) {
    RoomMembersContent(state = state, modifier = modifier)
  }
}

@Preview
@Composable
fun RoomMembersContentLandscapePreview() {
    RoomMembersContentPreview(Modifier.wrapContentHeight(Alignment.Top).height(360.dp))
}

/**
 * Sets white as the default content colour for the whole sheet, so texts and icons without their
 * own colour come out white on the dark purple background.
 */
@Composable
internal fun RoomMembersContent(state: RoomMembers.State, modifier: Modifier = Modifier) {
    CompositionLocalProvider(LocalContentColor provides ColorPalette.white) {
        Column(
            modifier
                .fillMaxHeight()
                .widthIn(max = 360.dp)
                .background(ColorPalette.darkPurple)
                .consumeContentPadding(PaddingValuesSides.Vertical + PaddingValuesSides.End),
            horizontalAlignment = Alignment.Start,
            verticalArrangement = Arrangement.Top,
        ) {
            // The list takes all the height left over by weight(1f), so the buttons and spacers
            // below it keep their full size and only the list shrinks or scrolls.
            LazyColumn(modifier = Modifier
                .padding(horizontal = 24.dp)
                .weight(1f)
                .fillMaxWidth()
            ) {
                // Each header is emitted only when its section has members, so an empty section
                // leaves nothing behind, not even a heading.
                if (state.here.isNotEmpty()) {
                    item(contentType = "header") { HereHeader() }
                }
                // Keying rows by user id keeps each row's composition, including its
                // AnimatedContent, attached to that member when lists reorder. The same id must
                // not appear twice across here, notHere and banned, because lazy list keys must be
                // unique.
                items(state.here, key = { it }, contentType = { "member" }) { userId ->
                    RoomMemberItem(
                        userId = userId,
                        user = state.users[userId] ?: UserSummary.EMPTY,
                        callState = state.callStates[userId] ?: RoomMembersSheet.CallState.Callable,
                        friendStatus = state.friendRequests[userId],
                        send = state.send,
                    )
                }
                if (state.notHere.isNotEmpty()) {
                    item(contentType = "header") { NotHereHeader() }
                }
                items(state.notHere, key = { it }, contentType = { "member" }) { userId ->
                    RoomMemberItem(
                        userId = userId,
                        user = state.users[userId] ?: UserSummary.EMPTY,
                        callState = state.callStates[userId] ?: RoomMembersSheet.CallState.Callable,
                        friendStatus = state.friendRequests[userId],
                        send = state.send,
                    )
                }
                if (state.banned.isNotEmpty()) {
                    item(contentType = "header") { BannedHeader() }
                }
                items(state.banned, key = { it }, contentType = { "member" }) { userId ->
                    RoomMemberItem(
                        userId = userId,
                        user = state.users[userId] ?: UserSummary.EMPTY,
                        callState = state.callStates[userId] ?: RoomMembersSheet.CallState.Callable,
                        friendStatus = state.friendRequests[userId],
                        send = state.send,
                    )
                }
                // The waitlist is a map from user id to request status, so its section is driven
                // by map entries rather than by a list of ids.
                if (state.waitlistState.waitlist.isNotEmpty()) {
                    item(contentType = "header") { WaitlistHeader() }
                }
                // Rows follow the map's iteration order. The "waiting:" key prefix keeps these
                // keys distinct from the plain user-id keys above, even when the same user also
                // appears in a member section.
                items(
                    state.waitlistState.waitlist.entries.toImmutableList(),
                    key = { entry -> "waiting:${entry.key}" },
                    contentType = { "member" },
                ) { entry ->
                    WaitlistRow(
                        user = state.waitlistState.users[entry.key] ?: UserSummary.EMPTY,
                        onClick = {},
                        status = entry.value,
                        onApproveClick = {},
                        onIgnoreClick = {},
                    )
                }
            }
            Spacer(Modifier.size(24.dp))
            // The button layout is chosen from the height this box is offered, which cannot exceed
            // the sheet's height. In the 360dp landscape preview it falls below 400dp, so the
            // landscape variant is used.
            BoxWithConstraints {
                if (maxHeight < 400.dp) {
                    MembersBottomButtonsLandscape(
                        { state.send(RoomMembers.Event.OnCallFriendsClick) },
                        { state.send(RoomMembers.Event.OnShareInvite) },
                        modifier = Modifier.padding(horizontal = 24.dp),
                    )
                } else {
                    MembersBottomButtonsPortrait(
                        { state.send(RoomMembers.Event.OnCallFriendsClick) },
                        { state.send(RoomMembers.Event.OnShareInvite) },
                        modifier = Modifier.padding(horizontal = 24.dp),
                    )
                }
            }
            Spacer(Modifier.size(24.dp))
        }
    }
}

/**
 * A single-line bold label with 16dp of vertical padding, shared by the four section headers at
 * the end of the file.
 */
@Composable
internal fun RoomMemberHeader(text: String, modifier: Modifier = Modifier) {
    Column(
        modifier,
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        Text(
            text = text,
            modifier = Modifier.padding(vertical = 16.dp),
            fontSize = 14.sp,
            fontWeight = FontWeight.W700,
            maxLines = 1,
        )
    }
}

/**
 * Builds one member row whose 48dp trailing slot shows the action that fits the member's friend
 * request status.
 */
@Composable
private fun RoomMemberItem(
    userId: UserId,
    user: UserSummary,
    callState: RoomMembersSheet.CallState,
    friendStatus: SentRequestStatus?,
    send: (RoomMembers.Event) -> Unit,
    modifier: Modifier = Modifier,
) {
    // The lambda is remembered on send and userId, so recomposing with the same inputs keeps the
    // same onClick.
    val onClick = remember(send, userId) { { send(RoomMembers.Event.OnMemberClick(userId)) } }
    RoomMemberRow(user, onClick, modifier) {
        // Animates between trailing views whenever friendStatus changes, for example NotFriends to
        // Sending to Sent. The fixed 48dp size keeps the row from shifting while the content
        // swaps.
        AnimatedContent(
            friendStatus,
            modifier = Modifier.size(48.dp),
            contentAlignment = Alignment.Center,
            label = "endButton",
        ) {
            when (it) {
                SentRequestStatus.Friends -> FriendActionButton(userId, callState, send)

                // NotFriends and Failed both show the add-friend button, so a failed request can
                // be sent again by sending AddFriend.
                SentRequestStatus.NotFriends ->
                    AddFriendIconButton({ send(RoomMembers.Event.AddFriend(userId)) })

                SentRequestStatus.Sending ->
                    CircularProgressIndicator(modifier = Modifier.padding(4.dp))

                // A disabled emerald confirm badge marks a request that has been sent; it is not
                // meant to be pressed.
                SentRequestStatus.Sent ->
                    ActionButton(
                        Icons.confirm,
                        null,
                        {
                            // Throws IllegalStateException if ever invoked.
                            error("unexpected")
                        },
                        color = ColorPalette.hereEmerald,
                        enabled = false
                    )

                SentRequestStatus.Failed ->
                    AddFriendIconButton({ send(RoomMembers.Event.AddFriend(userId)) })

                // With no known status the slot is filled by an empty spacer, so the row keeps its
                // 48dp width.
                null -> Spacer(Modifier.fillMaxSize())
            }
        }
    }
}

@Composable
private fun AddFriendIconButton(onClick: () -> Unit, modifier: Modifier = Modifier) {
    IconButton(onClick, modifier) {
        Image(Icons.addFriend, contentDescription = null)
    }
}

/**
 * For members who are friends, chooses among the message, calling, call-failed and call buttons
 * according to callState.
 */
@Composable
private fun FriendActionButton(
    userId: UserId,
    callState: RoomMembersSheet.CallState,
    send: (RoomMembers.Event) -> Unit,
) {
    when (callState) {
        // A friend who cannot be called gets a message button instead, which sends
        // OnMessageFriendClick for that user.
        RoomMembersSheet.CallState.NotCallable -> {
            val onMessageClick = remember(send, userId) { { send(RoomMembers.Event.OnMessageFriendClick(userId)) } }
            IconButton(
                onClick = onMessageClick,
                content = { MessageGlyph() }
            )
        }

        RoomMembersSheet.CallState.Calling -> {
            // The calling animation loops forever and plays until callState leaves Calling and
            // this branch is removed.
            val composition by rememberLottieComposition(LottieCompositionSpec.RawRes(R.raw.calling_phone))
            val progress by animateLottieCompositionAsState(
                composition,
                iterations = LottieConstants.IterateForever
            )
            LottieAnimation(
                composition,
                {
                    progress
                },
                contentScale = ContentScale.Fit,
            )
        }

        RoomMembersSheet.CallState.CallFailed -> {
            // The failure animation plays exactly once, and this is what lets the effect below see
            // its progress reach 1.
            val composition by rememberLottieComposition(LottieCompositionSpec.RawRes(R.raw.call_failed))
            val progress by animateLottieCompositionAsState(
                composition,
                iterations = 1
            )
            LottieAnimation(
                composition,
                {
                    progress
                },
                contentScale = ContentScale.Fit,
            )

            // Keyed on Unit, so this starts once per entry into the CallFailed branch and is
            // cancelled when the branch leaves composition. It waits for the progress to
            // reach its end. OnCallFailAnimationEnded is then sent once, when the single
            // iteration has completed.
            LaunchedEffect(Unit) {
                snapshotFlow { progress }.first { it >= 1f }
                send(RoomMembers.Event.OnCallFailAnimationEnded(userId))
            }
        }

        // Callable is also the fallback used when a member has no call state, so by default a
        // friend shows a semi-transparent call button that sends OnCallFriendClick.
        RoomMembersSheet.CallState.Callable -> {
            val icon = Icons.callToRoom
            val onClick = remember(send, userId) { { send(RoomMembers.Event.OnCallFriendClick(userId)) } }
            ActionButton(icon, null, onClick, Modifier.alpha(0.8f), color = Color.Transparent)
        }
    }
}

/**
 * Sample state for previews. Tracing it through RoomMembersContent: the banned header is omitted
 * because that list is empty. User 1 has no friend status, so its slot is blank. User 2 is a
 * friend listed as NotCallable and shows the message button. Users 3 and 100 show add-friend. User
 * 4 shows the disabled sent badge. The "waiting" entry is Received, so both of its buttons are
 * enabled.
 */
@Composable
fun RoomMembersContentPreview(modifier: Modifier = Modifier) {
    val here = immutableListOf(UserId("1"), UserId("2"), UserId("3"), UserId("4"))
    val notHere = immutableListOf(UserId("100"), UserId("101"))
    val banned = immutableListOf<UserId>()
    val summaries = immutableMapOf(
        UserId("1") to UserSummary.EMPTY.copy(
            displayName = "Rowan",
            username = "rowan",
            mood = Mood("So misunderstood")
        ),
        UserId("2") to UserSummary.EMPTY.copy(
            displayName = "Quinn With A Long Name To Test Mood",
            username = "quinn",
            mood = Mood("Feeling moody, yeah, yeah, yeah")
        ),
        UserId("3") to UserSummary.EMPTY.copy(
            displayName = "Ellis",
            username = "ellis"
        ),
        UserId("4") to UserSummary.EMPTY.copy(
            displayName = "Harper",
            username = "harper"
        ),
        UserId("100") to UserSummary.EMPTY.copy(
            displayName = "Morgan",
            username = "morg"
        ),
        UserId("101") to UserSummary.EMPTY.copy(
            displayName = "Avery",
            username = "avery"
        ),
    )
    // Every user in this set is mapped to NotCallable further down; anyone not in it falls back to
    // Callable in the UI.
    val userInCall = immutableSetOf(UserId("2"), UserId("101"))
    val memberFriendStatuses = immutableMapOf(
        UserId("2") to SentRequestStatus.Friends,
        UserId("3") to SentRequestStatus.NotFriends,
        UserId("4") to SentRequestStatus.Sent,
        UserId("100") to SentRequestStatus.NotFriends,
        UserId("101") to SentRequestStatus.Friends,
    )


    val state = RoomMembers.State(
        here = here,
        notHere = notHere,
        banned = banned,
        callStates = userInCall.associateWith { RoomMembersSheet.CallState.NotCallable }.toImmutableMap(),
        users = summaries,
        friendIds = immutableSetOf(UserId("2"), UserId("101")),
        friendRequests = memberFriendStatuses,
        waitlistState = RoomWaitlist.State.EMPTY.copy(
            waitlist = immutableMapOf(
                UserId("waiting") to PendingRequestStatus.Received
            ),
            users = immutableMapOf(
                UserId("waiting") to UserSummary.EMPTY.copy(
                    displayName = "Waiting",
                    username = "not-patient"
                )
            ),
        ),
        send = remember { {} },
    )
    PreviewSurface(modifier) {
        RoomMembersContent(state)
    }
}

/**
 * Both the approve and ignore buttons are enabled only while the request status is Received, so
 * with any other status the row shows them disabled.
 */
@Composable
internal fun WaitlistRow(
    user: UserSummary,
    onClick: () -> Unit,
    status: PendingRequestStatus,
    onApproveClick: () -> Unit,
    onIgnoreClick: () -> Unit,
    modifier: Modifier = Modifier,
) {
    RoomMemberRow(user, onClick, modifier) {
        ActionButton(
            Icons.confirm,
            null,
            onApproveClick,
            color = ColorPalette.hereEmerald,
            enabled = status == PendingRequestStatus.Received,
        )
        ActionButton(
            Icons.clear,
            null,
            onIgnoreClick,
            color = ColorPalette.faintWhite,
            enabled = status == PendingRequestStatus.Received,
        )
    }
}

/**
 * Draws the shared row layout: a rounded, clickable row with a 48dp avatar, name fields and a
 * caller-supplied actions slot. A null user draws the empty summary's avatar and passes null for
 * the name and username.
 */
@Composable
internal fun RoomMemberRow(
    user: UserSummary?,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
    actions: @Composable RowScope.() -> Unit,
) {
    UserRow(
        modifier = modifier
            .clip(RoundedCornerShape(8.dp))
            .clickable(onClick = onClick)
            .padding(8.dp),
        avatar = { UserAvatar(user ?: UserSummary.EMPTY, Modifier.size(48.dp)) },
        displayName = user?.displayName,
        username = user?.username,
        mood = user?.mood?.let {
            {
                MoodBubble(
                    it,
                    fontSize = 12.sp,
                    horizontalPadding = 2.dp,
                    verticalPadding = 6.dp,
                )
            }
        },
        actions = actions,
    )
}

/**
 * Each section header resolves its title from string resources, so the text follows the device
 * locale.
 */
@Composable
private fun HereHeader() = RoomMemberHeader(stringResource(R.string.room_members_header_here))

@Composable
private fun NotHereHeader() = RoomMemberHeader(stringResource(R.string.room_members_header_not_here))

@Composable
private fun BannedHeader() = RoomMemberHeader(stringResource(R.string.room_members_header_banned))

@Composable
private fun WaitlistHeader() = RoomMemberHeader(stringResource(R.string.room_members_header_waitlist))

/** The glyph of the button that opens a chat with a member. */
@Composable
private fun MessageGlyph() = Icon(Icons.message, contentDescription = null)
