/*
 * Builds the state for a room's waitlist screen by combining several repository flows inside one
 * composable present call. The current user's membership decides whether waitlist entries are
 * fetched at all: owners or hosts get them, and everyone else sees an empty list. Waiting entries
 * become Received rows, with local pending statuses merged over them, and profiles are loaded for
 * every listed user id. Allow and Ignore events set a pending status, call the repository, then
 * clear it, while a separate effect pops the screen once a non-empty waitlist becomes empty.
 */
package fm.here.ui.features.room.waitlist

import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateMapOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.snapshotFlow

import com.slack.circuit.runtime.Navigator
import com.slack.circuit.runtime.presenter.Presenter

import fm.here.base.coroutines.mapState
import fm.here.core.data.BoardId
import fm.here.base.data.UserId
import fm.here.core.analytics.Analytics
import fm.here.core.data.emptyImmutableList
import fm.here.core.data.emptyImmutableMap
import fm.here.core.data.toImmutableMap
import fm.here.core.data.toImmutableSet
import fm.here.core.data.toImmutableList
import fm.here.core.features.friends.FriendsRepository
import fm.here.core.features.profile.UserProfileRepository
import fm.here.core.features.room.RoomMemberRepository
import fm.here.core.features.room.RoomWaitlistRepository
import fm.here.core.features.room.data.WaitlistState
import fm.here.ui.data.PendingRequestStatus
import fm.here.ui.features.profile.ProfileSheet
import fm.here.uicore.data.toDesign
import fm.here.uicore.util.rememberStateFlowAsState
import fm.here.uicore.util.retainedFlowState

import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.dropWhile
import kotlinx.coroutines.flow.flatMapLatest
import kotlinx.coroutines.flow.flowOf
import kotlinx.coroutines.flow.mapNotNull
import kotlinx.coroutines.launch

class RoomWaitlistPresenter(
    private val analytics: Analytics,
    private val friendsRepository: FriendsRepository,
    private val navigator: Navigator,
    private val roomId: BoardId,
    private val roomMemberRepository: RoomMemberRepository,
    private val roomWaitlistRepository: RoomWaitlistRepository,
    private val userId: UserId,
    private val userProfileRepository: UserProfileRepository,
) : Presenter<RoomWaitlist.State> {

    @Composable
    override fun present(): RoomWaitlist.State {
        // friendIds is null until the repository has a result, and the profile click handler
        // treats null as not a friend.
        val friendIds by rememberStateFlowAsState { friendsRepository.friendIds.mapState { it.result } }
        val members by rememberStateFlowAsState {
            roomMemberRepository.observe(roomId).mapState { it.result.orEmpty().toImmutableList() }
        }
        // Yields null when the current user is not among the members, which counts as neither
        // owner nor host below.
        val member by remember { derivedStateOf { members.find { it.id == userId } } }
        // flatMapLatest cancels the previous observation whenever membership changes, so losing
        // the owner or host role switches to an empty list. Null results are skipped, so the last
        // list stays.
        val waitlistUsers by retainedFlowState(emptyImmutableList()) {
            snapshotFlow { member }.flatMapLatest {
                if (member?.isOwnerOrHost == true) {
                    roomWaitlistRepository.observe(roomId).mapNotNull { it.result }
                } else {
                    flowOf(emptyImmutableList())
                }
            }
        }
        // Pending statuses keyed by user id, which override the repository status while an allow
        // or deny call is in flight.
        val waitlistStates = remember { mutableStateMapOf<UserId, PendingRequestStatus>() }
        val waitlist by remember {
            derivedStateOf {
                // Example: the repository lists A as Waiting and B in another state, and the map
                // holds A as PendingApproved. The result is A mapped to PendingApproved. putAll
                // runs last, so any entry in the map appears even if the repository no longer
                // lists that user as Waiting.
                waitlistUsers
                    .filter { it.state == WaitlistState.Waiting }
                    .associate { it.userId to PendingRequestStatus.Received }
                    .toImmutableMap()
                    .putAll(waitlistStates)
            }
        }
        val profiles by retainedFlowState(emptyImmutableMap()) {
            // The id set is rebuilt from every waitlist entry, whatever its state, and
            // flatMapLatest restarts the profile observation for each new set.
            snapshotFlow { waitlistUsers.map { it.userId }.toImmutableSet() }
                .flatMapLatest { userProfileRepository.observe(it) }
                .mapNotNull { it.result }
        }
        val users by remember { derivedStateOf { profiles.mapValues { it.value.toDesign() }.toImmutableMap() } }

        // Close the screen once a non-empty waitlist has been emptied.
        LaunchedEffect(Unit) {
            // dropWhile skips leading true values, so a waitlist that starts empty does not close
            // the screen. Example: empty, empty, two rows, empty causes one pop, on the fourth
            // value.
            snapshotFlow { waitlist.isEmpty() }.dropWhile { it }.collectLatest {
                if (it) navigator.pop()
            }
        }

        // Cancelled when the presenter leaves composition, which also stops any allow or deny call
        // still running.
        val scope = rememberCoroutineScope()
        fun onEvent(event: RoomWaitlist.Event) {
            when (event) {
                is RoomWaitlist.Event.OnProfileClick -> {
                    // The target is FRIEND only when the friend ids are loaded and contain the
                    // clicked user.
                    analytics.profileOpened(
                        Analytics.ProfileOpenedSource.ROOM_WAITLIST,
                        if (friendIds?.contains(event.userId) == true) Analytics.ProfileTarget.FRIEND else Analytics.ProfileTarget.OTHER
                    )
                    navigator.goTo(ProfileSheet(event.userId, roomId))
                }
                is RoomWaitlist.Event.Allow -> {
                    scope.launch {
                        // The pending status is set before the network call so the row changes at
                        // once. After the call, whether it succeeded or failed, the override is
                        // dropped, and the row stays only while the repository still lists the user
                        // as Waiting.
                        waitlistStates[event.userId] = PendingRequestStatus.PendingApproved
                        roomWaitlistRepository.allow(roomId, event.userId)
                        waitlistStates.remove(event.userId)
                    }
                }
                is RoomWaitlist.Event.Ignore -> {
                    scope.launch {
                        // Like Allow, the row shows PendingIgnored before deny is called and falls
                        // back to the repository state afterwards.
                        waitlistStates[event.userId] = PendingRequestStatus.PendingIgnored
                        roomWaitlistRepository.deny(roomId, event.userId)
                        waitlistStates.remove(event.userId)
                    }
                }
            }
        }

        // onEvent is passed as a function reference that captures this composition's scope and
        // pending-status map.
        return RoomWaitlist.State(
            waitlist,
            users,
            ::onEvent,
        )
    }
}
