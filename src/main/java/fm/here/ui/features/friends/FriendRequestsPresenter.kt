/*
 * Builds the friend requests screen state from repository flows and turns its events into
 * navigation or approve and ignore calls. Profiles are observed for the union of received and sent
 * request ids, then mapped to design models with an online status looked up by user id. A retained
 * map holds each received request's status. The pending flow seeds that map, and approve or ignore
 * events update it before and after the repository call.
 */
package fm.here.ui.features.friends

import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateMapOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope

import com.slack.circuit.retained.rememberRetained
import com.slack.circuit.runtime.Navigator
import com.slack.circuit.runtime.presenter.Presenter

import fm.here.base.coroutines.DerivedStateFlow
import fm.here.base.coroutines.flatMapLatestState
import fm.here.base.coroutines.mapState
import fm.here.base.data.UserId
import fm.here.core.analytics.Analytics
import fm.here.core.data.emptyImmutableMap
import fm.here.core.data.emptyImmutableSet
import fm.here.core.data.orEmpty
import fm.here.core.data.toImmutableList
import fm.here.core.data.toImmutableMap
import fm.here.core.features.friends.FriendsRepository
import fm.here.core.features.presence.OnlineStatusRepository
import fm.here.core.features.profile.UserProfileRepository
import fm.here.ui.data.PendingRequestStatus
import fm.here.ui.features.profile.ProfileSheet
import fm.here.uicore.config.Config
import fm.here.uicore.data.toDesign
import fm.here.uicore.util.rememberStateFlowAsState

import kotlinx.collections.immutable.plus
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.launch

class FriendRequestsPresenter(
    val analytics: Analytics,
    private val config: Config,
    private val friendsRepository: FriendsRepository,
    private val navigator: Navigator,
    private val onlineStatusRepository: OnlineStatusRepository,
    private val userProfileRepository: UserProfileRepository,
) : Presenter<FriendRequests.State> {
  @Composable
  override fun present(): FriendRequests.State {
    val coroutineScope = rememberCoroutineScope()

    val friends by rememberStateFlowAsState {
      friendsRepository.friendIds.mapState { it.result ?: emptyImmutableSet() }
    }
    // The current friend set is passed in and also read inside the lambda, so the statuses come
    // from observing exactly those friends.
    val onlineStatuses by
        rememberStateFlowAsState(friends) { onlineStatusRepository.observe(friends) }

    val profiles by rememberStateFlowAsState {
      // Both flows are captured once, so the synchronous getter and the combined flow below read
      // the same sources. A user id in both sets appears once in the union.
      val pendingFlow = friendsRepository.pendingRequests
      val sentFlow = friendsRepository.sentRequests
      // Union of received and sent request ids, readable synchronously and as a flow
      DerivedStateFlow(
              { pendingFlow.value.result.orEmpty() + sentFlow.value.result.orEmpty() },
              combine(pendingFlow, sentFlow) { pending, sent ->
                pending.result.orEmpty() + sent.result.orEmpty()
              },
          )
          .flatMapLatestState { userIds -> userProfileRepository.observe(userIds) }
          .mapState { it.result ?: emptyImmutableMap() }
    }

    // Recomputes only when profiles or onlineStatuses change. A user with no entry in
    // onlineStatuses passes null to toDesign.
    val usersMap by remember {
      derivedStateOf {
        profiles
            .mapValues { (userId, profile) -> profile.toDesign(onlineStatuses[userId]) }
            .toImmutableMap()
      }
    }

    // Entries are added and overwritten here but never removed. A user who drops out of the
    // pending flow keeps their last status.
    val pendingRequests = rememberRetained { mutableStateMapOf<UserId, PendingRequestStatus>() }

    // putIfAbsent keeps a re-emission from resetting progress. For example, once user A is
    // Approved, a later pending emission that still lists A leaves A as Approved rather than
    // Received.
    LaunchedEffect(Unit) {
      friendsRepository.pendingRequests.collect { state ->
        state.result?.forEach { userId ->
          pendingRequests.putIfAbsent(userId, PendingRequestStatus.Received)
        }
      }
    }

    val sentRequests by rememberStateFlowAsState {
      friendsRepository
          .sentRequests
          .mapState { it.result ?: emptyImmutableSet() }
          .mapState { it.toImmutableList() }
    }

    // The snapshot map is copied during composition, so any later write to pendingRequests
    // triggers a new State.
    return FriendRequests.State(
        config = config,
        users = usersMap,
        pendingFriendRequests = pendingRequests.toImmutableMap(),
        sentFriendRequests = sentRequests,
        send = { event ->
          when (event) {
            is FriendRequests.Event.OnUserClick -> {
              analytics.profileOpened(
                  source = Analytics.ProfileOpenedSource.FRIEND_REQUESTS,
                  target = Analytics.ProfileTarget.OTHER,
              )
              // The analytics event is logged before navigation, on every click.
              navigator.goTo(ProfileSheet(event.userId))
            }

            is FriendRequests.Event.ApproveRequest -> {
              coroutineScope.launch {
                // The status is set before the suspending call, so the UI shows the request as in
                // progress while it runs.
                pendingRequests[event.userId] = PendingRequestStatus.PendingApproved

                val approveResult = friendsRepository.approveRequest(event.userId)
                // The two checks are independent. If both error and result are null, the status
                // stays PendingApproved. If both are set, Approved wins because it is written
                // last.
                if (approveResult.error != null) {
                  pendingRequests[event.userId] = PendingRequestStatus.Received
                }

                if (approveResult.result != null) {
                  pendingRequests[event.userId] = PendingRequestStatus.Approved
                  analytics.friendRequestAccepted(
                      requesterId = event.userId.token,
                      source = Analytics.FriendResponseSource.SHEET,
                  )
                }
              }
            }

            is FriendRequests.Event.IgnoreRequest -> {
              coroutineScope.launch {
                // Mirrors the approve flow: set the in-progress status first, revert to Received
                // on error, and mark Ignored plus log analytics on a result.
                pendingRequests[event.userId] = PendingRequestStatus.PendingIgnored

                val ignoreResult = friendsRepository.ignoreRequest(event.userId)
                if (ignoreResult.error != null) {
                  pendingRequests[event.userId] = PendingRequestStatus.Received
                }

                if (ignoreResult.result != null) {
                  pendingRequests[event.userId] = PendingRequestStatus.Ignored
                  analytics.friendRequestIgnored(
                      requesterId = event.userId.token,
                      source = Analytics.FriendResponseSource.SHEET,
                  )
                }
              }
            }
          }
        },
    )
  }
}
