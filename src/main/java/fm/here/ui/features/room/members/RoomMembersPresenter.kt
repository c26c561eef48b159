/*
 * Builds the room members sheet state by combining the room, its members, their profiles,
 * presence, the waitlist and friend data, and turns UI events into navigation, analytics and
 * repository calls. Repository state flows are collected into Compose state. derivedStateOf blocks
 * split the members into disjoint here, not-here and banned lists, sorted by a shared comparator.
 * Call and friend-request progress is kept in local state maps and lists that the event handler
 * changes from launched coroutines. The waitlist presenter runs inside this one, and its state and
 * events pass straight through.
 */
package fm.here.ui.features.room.members

import android.content.res.Resources
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateMapOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.rememberUpdatedState
import com.slack.circuit.retained.rememberRetained
import com.slack.circuit.runtime.Navigator
import com.slack.circuit.runtime.presenter.Presenter
import fm.here.base.coroutines.DerivedStateFlow
import fm.here.base.coroutines.mapState
import fm.here.base.data.UserId
import fm.here.core.analytics.Analytics
import fm.here.core.data.BoardId
import fm.here.core.data.RoomIdOrAlias
import fm.here.core.data.orEmpty
import fm.here.core.data.toImmutableList
import fm.here.core.data.toImmutableMap
import fm.here.core.data.toImmutableSet
import fm.here.core.deeplink.Deeplink
import fm.here.core.deeplink.Deeplinks
import fm.here.core.features.chat.ChatRepository
import fm.here.core.features.chat.data.MessageContent
import fm.here.core.features.chat.data.PendingMessageId
import fm.here.core.features.friends.FriendsRepository
import fm.here.core.features.profile.UserProfileRepository
import fm.here.core.features.room.RoomMemberRepository
import fm.here.core.features.room.RoomPresenceRepository
import fm.here.core.features.room.RoomRepository
import fm.here.core.features.room.data.RoomMember
import fm.here.ui.R
import fm.here.ui.features.chats.chat.ChatScreen
import fm.here.ui.features.friends.SentRequestStatus
import fm.here.ui.features.profile.ProfileSheet
import fm.here.ui.features.room.call.RoomCallSheet
import fm.here.ui.features.room.members.RoomMembers.Event
import fm.here.ui.features.room.members.RoomMembersSheet.CallState
import fm.here.ui.features.room.waitlist.RoomWaitlistPresenter
import fm.here.uicore.data.toDesign
import fm.here.uicore.navigation.PresentableScreen
import fm.here.uicore.navigation.PresentationInfo
import fm.here.uicore.navigation.launchTextShareChooser
import fm.here.uicore.util.rememberStateFlowAsState
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.launch

/**
 * Presents one room, given by roomId, as seen by the user userId; that user's own id is dropped
 * from the friend-request map.
 */
class RoomMembersPresenter(
    private val analytics: Analytics,
    private val deeplinks: Deeplinks,
    private val friendsRepository: FriendsRepository,
    private val resources: Resources,
    private val roomId: BoardId,
    private val roomMemberRepository: RoomMemberRepository,
    private val roomPresenceRepository: RoomPresenceRepository,
    private val roomRepository: RoomRepository,
    private val chatRepository: ChatRepository,
    private val userId: UserId,
    private val userProfileRepository: UserProfileRepository,
    private val waitlistPresenter: RoomWaitlistPresenter,
    private val navigator: Navigator,
) : Presenter<RoomMembers.State> {

    @Composable
    override fun present(): RoomMembers.State {
        // The nested presenter is called on every composition, so its state is always the one for
        // this frame and is read below for waitlist keys and event forwarding.
        val waitlistState = waitlistPresenter.present()

        val roomState = rememberStateFlowAsState { roomRepository.observe(roomId).mapState { it.result } }
        val members =
            rememberStateFlowAsState {
                // Members are keyed by id, so a duplicate id keeps only the last member; a missing
                // result becomes an empty map.
                roomMemberRepository.observe(roomId)
                    .mapState { it.result.orEmpty() }
                    .mapState { it.associateBy(RoomMember::id).toImmutableMap() }
            }
        val memberIds = members.value.keys
        val profiles =
            remember(memberIds) {
                userProfileRepository.observe(memberIds)
                    .mapState { it.result.orEmpty().toImmutableMap() }
            }.collectAsState()
        val users by remember { derivedStateOf { profiles.value.mapValues { it.value.toDesign() }.toImmutableMap() } }
        val presence =
            rememberStateFlowAsState {
                roomPresenceRepository.observe(roomId).mapState { it.result.orEmpty() }
            }

        // Sorts ids case-insensitively by display name, falling back to username, then to an empty
        // string when no profile is loaded. Ties are broken by token, so "ann" and "Ann" with
        // tokens b and a sort as a then b. Wrapping it in rememberUpdatedState lets the remembered
        // derived lists read the newest comparator.
        val userIdComparator =
            rememberUpdatedState(
                compareBy(String.CASE_INSENSITIVE_ORDER) { id: UserId ->
                    profiles.value[id]?.run { displayName ?: username }.orEmpty()
                }
                    .thenBy { it.token },
            )
        val banned by
            remember {
                // Only banned members go here; this list is then subtracted from the other two.
                derivedStateOf {
                    members.value
                        .filterValues(RoomMember::isBanned)
                        .keys
                        .sortedWith(userIdComparator.value)
                        .toImmutableList()
                }
            }

        // Held as state so the remembered derived lists recompute when the waitlist changes.
        val waitlistKeys = rememberUpdatedState(waitlistState.waitlist.keys)

        val here by remember {
            // Members count as here only if they are not banned, not waitlisted and have a
            // presence entry.
            derivedStateOf {
                (members.value.keys - banned - waitlistKeys.value)
                    .filter(presence.value::containsKey)
                    .sortedWith(userIdComparator.value)
                    .toImmutableList()
            }
        }
        val notHere by remember {
            // Whatever remains after here, banned and waitlist, so no member appears in two lists.
            derivedStateOf {
                (members.value.keys - here - banned - waitlistKeys.value)
                    .sortedWith(userIdComparator.value)
                    .toImmutableList()
            }
        }

        // Per-user call status: set to Calling when a call starts and to CallFailed on error, and
        // removed when the failure animation ends.
        val callStates = remember { mutableStateMapOf<UserId, RoomMembersSheet.CallState>() }

        val sentFriendRequests =
            rememberStateFlowAsState {
                val combinedFlow =
                    listOf(
                        friendsRepository.pendingRequests,
                        friendsRepository.sentRequests,
                    )
                // The union of pending and sent requests. The getter reads both current values
                // synchronously, while the combined flow emits a new union when either source
                // changes.
                DerivedStateFlow(
                    getter = { combinedFlow.flatMap { it.value.result.orEmpty() }.toImmutableSet() },
                    derivedFlow =
                        combine(combinedFlow) { items ->
                            items.flatMap { it.result.orEmpty() }.toImmutableSet()
                        },
                )
            }
        // Users whose add-friend request is awaiting a result, kept with rememberRetained so the
        // marker is not lost with a plain remember.
        val friendRequestInFlight = rememberRetained { mutableStateListOf<UserId>() }
        // Users whose last add-friend attempt returned an error.
        val friendRequestFail = rememberRetained { mutableStateListOf<UserId>() }
        val friends =
            rememberStateFlowAsState { friendsRepository.friendIds.mapState { it.result.orEmpty() } }
        // Later entries override earlier ones, so the strongest known status wins.
        val friendRequestStates by remember {
            derivedStateOf {
                // Example: a member who failed once and then appears in sent requests ends as
                // Sent; a friend ends as Friends whatever else applies. Ids from sent requests or
                // friends who are not members are included too. Inside the forEach lambdas userId
                // is the lambda parameter; the final remove uses the presenter's userId.
                buildMap {
                        members.value.keys.forEach { userId -> put(userId, SentRequestStatus.NotFriends) }
                        friendRequestFail.forEach { userId -> put(userId, SentRequestStatus.Failed) }
                        friendRequestInFlight.forEach { userId -> put(userId, SentRequestStatus.Sending) }
                        sentFriendRequests.value.forEach { userId -> put(userId, SentRequestStatus.Sent) }
                        friends.value.forEach { userId -> put(userId, SentRequestStatus.Friends) }
                    }
                    .toImmutableMap()
                    .remove(userId)
            }
        }

        val scope = rememberCoroutineScope()
        // Rebuilt when any listed key changes, so the lambda never reads stale waitlist state or
        // flow holders.
        val eventHandler: (Event) -> Unit =
            remember(scope, waitlistState, friends, presence, roomState, friendRequestInFlight, friendRequestFail) {
                { event: Event ->
                    when (event) {
                        is Event.OnMemberClick -> {
                            // The target is SELF for the viewer's own id, FRIEND if the id is in
                            // the friend set, otherwise OTHER.
                            analytics.profileOpened(
                                Analytics.ProfileOpenedSource.ROOM_MEMBERS,
                                if (event.userId == userId) {
                                    Analytics.ProfileTarget.SELF
                                } else if (friends.value.contains(event.userId)) {
                                    Analytics.ProfileTarget.FRIEND
                                } else {
                                    Analytics.ProfileTarget.OTHER
                                },
                            )
                            navigator.goTo(ProfileSheet(event.userId, roomId))
                        }
                        is Event.OnMessageFriendClick -> {
                            navigator.goTo(PresentableScreen(ChatScreen(event.userId), PresentationInfo.Sheet()))
                        }
                        is Event.OnCallFriendClick -> {
                            // Marks the user Calling before the DM is sent, so the UI shows
                            // progress while sendDm suspends.
                            scope.launch {
                                callStates[event.userId] = CallState.Calling
                                // The first message is an invite to this room.
                                val firstMessage = MessageContent.Invite(roomId)
                                val result =
                                    chatRepository.sendDm(
                                        userId = event.userId,
                                        pendingMessageId = PendingMessageId.new(),
                                        message = firstMessage,
                                    )
                                if (result.isSuccess) {
                                    // Only the first component, the chat id, is needed for
                                    // analytics.
                                    val (chatId, _) = result.getOrThrow()
                                    // The last argument is the number of users with presence in
                                    // the room when the invite succeeds.
                                    analytics.chatMessageSent(
                                        Analytics.ChatMessageSentSource.OTHER,
                                        chatId.token,
                                        setOf(Analytics.ChatMessageType.INVITE),
                                        Analytics.InviteSource.ROOM_MEMBERS_SHEET,
                                        null,
                                        null,
                                        presence.value.size,
                                    )
                                }
                                // On failure the state becomes CallFailed and stays until
                                // OnCallFailAnimationEnded removes it.
                                if (result.isFailure) {
                                    callStates[event.userId] = CallState.CallFailed
                                }
                            }
                        }
                        is Event.OnShareInvite -> {
                            val room = roomState.value
                            // Uses the room's URL alias when it is known, otherwise the room
                            // token, so the link works before the room has loaded.
                            val shareUrl =
                                deeplinks.formatUrl(
                                    Deeplink.Authed.RoomDeeplink(RoomIdOrAlias(room?.urlAlias ?: roomId.token)),
                                )
                            // Uses the titled subject when the room has a title, otherwise the
                            // default subject string.
                            val shareTitle =
                                room?.title?.let { resources.getString(R.string.room_invitation_subject_fmt, it) }
                                    ?: resources.getString(R.string.room_invitation_subject_default)
                            navigator.launchTextShareChooser(message = shareUrl.toString(), subject = shareTitle)
                            // The sheet is popped after the share chooser is launched.
                            navigator.pop()
                        }
                        is Event.OnCallFriendsClick -> {
                            navigator.goTo(RoomCallSheet())
                        }
                        is Event.AddFriend -> {
                            scope.launch {
                                // Marking in flight and clearing any old failure before the await
                                // makes a retry show Sending, not Failed. When it finishes the
                                // user leaves in flight and returns to Failed only if the result
                                // carries an error.
                                friendRequestInFlight += event.userId
                                friendRequestFail -= event.userId
                                val result = friendsRepository.addFriend(event.userId)
                                friendRequestInFlight -= event.userId
                                if (result.error != null) {
                                    friendRequestFail += event.userId
                                }
                            }
                        }
                        is Event.WaitlistEvent -> {
                            // Waitlist events go unchanged to the nested waitlist presenter.
                            waitlistState.send(event.event)
                        }
                        is Event.OnCallFailAnimationEnded -> {
                            callStates -= event.userId
                        }
                    }
                }
            }

        return RoomMembers.State(
            here = here,
            notHere = notHere,
            banned = banned,
            callStates = callStates.toImmutableMap(),
            users = users,
            friendIds = friends.value,
            friendRequests = friendRequestStates,
            waitlistState = waitlistState,
            send = eventHandler,
        )
    }
}
