/*
 * Combines several repository streams into the lobby boids state. Friend ids drive the
 * online-status and profile observations, chat summaries give each DM's unread count, and
 * suggestions are fetched once the device is online. Friends and suggestions share one user map,
 * and the selector picks which of their ids are shown, with the signed-in user removed. Selector
 * tab and visibility change only through events, which also log analytics or navigate.
 */
package fm.here.ui.features.lobby.boids

import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import com.slack.circuit.retained.produceRetainedState
import com.slack.circuit.retained.rememberRetained
import com.slack.circuit.runtime.Navigator
import com.slack.circuit.runtime.presenter.Presenter
import fm.here.base.coroutines.mapState
import fm.here.base.data.UserId
import fm.here.core.analytics.Analytics
import fm.here.core.connectivity.ConnectivityManager
import fm.here.core.data.emptyImmutableList
import fm.here.core.data.emptyImmutableMap
import fm.here.core.data.toImmutableList
import fm.here.core.data.toImmutableMap
import fm.here.core.data.toImmutableSet
import fm.here.core.features.chat.ChatRepository
import fm.here.core.features.chat.data.ChatSummary
import fm.here.core.features.friends.FriendsRepository
import fm.here.core.features.friends.data.SuggestedFriend
import fm.here.core.features.presence.OnlineStatusRepository
import fm.here.core.features.profile.UserProfileRepository
import fm.here.ui.features.contacts.InviteContactsSheet
import fm.here.ui.features.profile.ProfileSheet
import fm.here.uicore.data.toDesign
import fm.here.uicore.util.rememberStateFlowAsState
import kotlinx.coroutines.flow.first

/**
 * The lobby boids: the user's friends, or the friends suggested to them, as floating avatars.
 * Friends carry their online status and the unread count of their DM.
 */
class BoidsPresenter(
    private val analytics: Analytics,
    private val chatRepository: ChatRepository,
    private val connectivityManager: ConnectivityManager,
    private val friendsRepository: FriendsRepository,
    private val navigator: Navigator,
    private val onlineStatusRepo: OnlineStatusRepository,
    private val userId: UserId,
    private val userProfileRepository: UserProfileRepository,
) : Presenter<Boids.State> {

    /**
     * Runs again whenever any collected state changes, so the maps below are rebuilt on each pass.
     */
    @Composable
    override fun present(): Boids.State {
        // Retained, so the chosen tab and the selector's visibility survive the presenter being
        // recreated, such as on a configuration change.
        var selectorState by rememberRetained { mutableStateOf(BoidSelectorState.Friends) }
        var showSelector by rememberRetained { mutableStateOf(false) }

        // Null until the friend ids have loaded.
        val friendIds by rememberStateFlowAsState {
            friendsRepository.friendIds.mapState { it.result }
        }
        val pendingRequestCount by rememberStateFlowAsState {
            // A missing result counts as 0, so a list still loading looks the same as an empty
            // one.
            friendsRepository.pendingRequests.mapState { it.result?.size ?: 0 }
        }
        // Starts empty, so hasSuggested stays false until the fetch succeeds.
        val suggestions by produceRetainedState(emptyImmutableList<SuggestedFriend>()) {
            // Suggestions are fetched once, when the device is online.
            connectivityManager.hasInternet.first { it }
            // A null result leaves the list empty rather than clearing anything.
            friendsRepository.suggestFriends().result?.let { value = it.toImmutableList() }
        }
        // Keyed on friendIds, so the observation restarts when the friend set changes; before it
        // loads, an empty set is observed.
        val onlineStatuses by rememberStateFlowAsState(friendIds) {
            onlineStatusRepo.observe(friendIds.orEmpty())
        }
        val profiles by rememberStateFlowAsState(friendIds) {
            // A null result becomes an empty map, so no friend appears until their profiles
            // arrive.
            userProfileRepository.observe(friendIds.orEmpty()).mapState { it.result ?: emptyImmutableMap() }
        }
        // Unread count of each DM, by the other user.
        val unreadCounts by rememberStateFlowAsState {
            // Only DM summaries with a known other user count; group chats are skipped. DMs with A
            // (3 unread) and B (0 unread) give {A=3, B=0}.
            chatRepository.chatSummaries.mapState { summaries ->
                summaries.orEmpty().values.mapNotNull { summary ->
                    (summary.members as? ChatSummary.Members.Dm)?.otherUserId?.let { it to summary.unreadCount }
                }.toMap()
            }
        }

        // Keyed by the loaded profiles, so a friend shows only once their profile is in; a friend
        // with no DM gets 0 unread.
        val friends = profiles.mapValues { (id, profile) ->
            profile.toDesign(onlineStatus = onlineStatuses[id], unreadCount = unreadCounts[id] ?: 0)
        }
        // For a user suggested twice, associate keeps the last entry.
        val suggested = suggestions.associate { it.user.id to it.user.toDesign() }
        // Both tabs' users stay in users; only the ids shown change.
        val showUserIds = when (selectorState) {
            BoidSelectorState.Friends -> friends.keys
            BoidSelectorState.Suggested -> suggested.keys
        }

        // In suggested + friends the right-hand map wins, so someone who is both suggested and a
        // friend shows with their friend data.
        return Boids.State(
            users = (suggested + friends).toImmutableMap(),
            boidSelectorState = selectorState,
            showSelector = showSelector,
            pendingFriendRequestCount = pendingRequestCount,
            hasSuggested = suggested.isNotEmpty(),
            showUserIds = (showUserIds - userId).toImmutableSet(),
            // Someone with no friends yet is asked to invite their contacts.
            showInviteContactsCTA = friendIds?.isEmpty() == true,
        ) { event ->
            when (event) {
                is Boids.Event.OnBoidClick -> {
                    analytics.boidClicked(Analytics.BoidClickedSource.LOBBY)
                    // Before the friend ids load, every target is logged as OTHER.
                    analytics.profileOpened(
                        source = Analytics.ProfileOpenedSource.BOID,
                        target = if (friendIds?.contains(event.userId) == true) {
                            Analytics.ProfileTarget.FRIEND
                        } else {
                            Analytics.ProfileTarget.OTHER
                        },
                    )
                    // Navigation comes after both events are logged.
                    navigator.goTo(ProfileSheet(event.userId))
                }

                is Boids.Event.OnSelectorClick -> {
                    // Picking the tab already selected is still logged.
                    analytics.boidSelectorClicked(
                        action = Analytics.BoidSelectorClickedAction.SELECT,
                        target = when (event.state) {
                            BoidSelectorState.Friends -> Analytics.BoidSelectorClickedTarget.FRIENDS
                            BoidSelectorState.Suggested -> Analytics.BoidSelectorClickedTarget.SUGGESTED
                        },
                    )
                    // The shown ids switch on the next composition.
                    selectorState = event.state
                }

                is Boids.Event.ShowSelector -> showSelector = event.visible

                is Boids.Event.OnInviteContactsClick -> navigator.goTo(InviteContactsSheet())
            }
        }
    }
}
