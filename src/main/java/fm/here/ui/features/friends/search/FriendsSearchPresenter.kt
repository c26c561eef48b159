/*
 * Builds the state for a friends search screen from repository streams, retained local state and a
 * debounced search loop. Friend ids and sent requests come from repository flows, and suggestions
 * are fetched once the device is online. A SearchQuery event only stores an InProgress state; a
 * LaunchedEffect watching that state runs the search and writes back Finished or Error together
 * with the results. Add-friend clicks move a user id through sending and failed sets, which are
 * merged with the repository sets into one status per user.
 */
package fm.here.ui.features.friends.search

import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.snapshotFlow
import androidx.compose.runtime.setValue

import com.slack.circuit.retained.produceRetainedState
import com.slack.circuit.retained.rememberRetained
import com.slack.circuit.runtime.Navigator
import com.slack.circuit.runtime.presenter.Presenter

import fm.here.base.coroutines.mapState
import fm.here.base.data.UserId
import fm.here.base.data.fold
import fm.here.core.analytics.Analytics
import fm.here.core.connectivity.ConnectivityManager
import fm.here.core.data.emptyImmutableList
import fm.here.core.data.emptyImmutableSet
import fm.here.core.data.toImmutableList
import fm.here.core.data.toImmutableMap
import fm.here.core.features.friends.FriendsRepository
import fm.here.core.features.profile.UserProfileRepository
import fm.here.design.components.profile.UserSummary
import fm.here.ui.features.chats.chat.ChatScreen
import fm.here.ui.features.friends.SentRequestStatus
import fm.here.ui.features.friends.data.SuggestedFriend
import fm.here.ui.features.friends.data.toUi
import fm.here.ui.features.friends.search.FriendsSearch.State.SearchState
import fm.here.ui.features.profile.ProfileSheet
import fm.here.uicore.data.toDesign
import fm.here.uicore.navigation.PresentableScreen
import fm.here.uicore.navigation.PresentationInfo
import fm.here.uicore.util.rememberStateFlowAsState

import kotlinx.collections.immutable.PersistentMap
import kotlinx.collections.immutable.minus
import kotlinx.collections.immutable.plus
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.debounce
import kotlinx.coroutines.flow.filterIsInstance
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.launch

class FriendsSearchPresenter(
    private val analytics: Analytics,
    private val connectivityManager: ConnectivityManager,
    private val friendsRepository: FriendsRepository,
    private val navigator: Navigator,
    private val userProfileRepository: UserProfileRepository,
) : Presenter<FriendsSearch.State> {

    @Composable
    override fun present(): FriendsSearch.State {
        val coroutineScope = rememberCoroutineScope()
        // A missing result becomes an empty set, so statuses can be computed before the repository
        // has loaded anything.
        val friendIds by rememberStateFlowAsState {
            friendsRepository.friendIds.mapState { it.result ?: emptyImmutableSet() }
        }
        val sentRequests by rememberStateFlowAsState {
            friendsRepository.sentRequests.mapState { it.result ?: emptyImmutableSet() }
        }
        // Suspends until connectivity reports true, then fetches once; if the result is null, the
        // suggestions stay as the initial empty list.
        val friendSuggestions by produceRetainedState(emptyImmutableList<SuggestedFriend>()) {
            // Wait until the device is online before fetching suggestions.
            connectivityManager.hasInternet.first { it }
            friendsRepository.suggestFriends()
                .result
                ?.map { it.toUi() }
                ?.toImmutableList()
                ?.let { value = it }
        }
        // Despite the Map names, these hold sets of user ids: ids whose add-friend call failed,
        // and ids with a call still running.
        var failedMap by rememberRetained { mutableStateOf(emptyImmutableSet<UserId>()) }
        var sendingMap by rememberRetained { mutableStateOf(emptyImmutableSet<UserId>()) }
        // Retained so a search in progress or its results survive recomposition.
        var searchState by rememberRetained { mutableStateOf<SearchState>(SearchState.Empty) }
        var searchResults by rememberRetained { mutableStateOf(emptyImmutableList<UserSummary>()) }

        LaunchedEffect(Unit) {
            // Only InProgress values pass the filter, so the Finished and Error states written
            // inside the collector do not trigger another search.
            snapshotFlow { searchState }
                .filterIsInstance<SearchState.InProgress>()
                .map { it.query }
                .debounce(timeoutMillis = 600)
                .collectLatest { query ->
                    userProfileRepository.search(query = query)
                        .fold(
                            onSuccess = {
                                searchState = SearchState.Finished(query = query)
                                searchResults = it.map { it.toDesign() }.toImmutableList()
                            },
                            onFailure = {
                                searchState = SearchState.Error(query = query)
                                searchResults = emptyImmutableList()
                            },
                        )
                }
        }

        // Later entries take precedence: friendship over a sent request over in-flight or failed sends.
        val statuses: PersistentMap<UserId, SentRequestStatus> by remember {
            // Recomputed whenever any of the four sets read here changes; a user that is in both
            // sendingMap and sentRequests ends up as Sent.
            derivedStateOf {
                buildMap {
                    failedMap.forEach { put(it, SentRequestStatus.Failed) }
                    sendingMap.forEach { put(it, SentRequestStatus.Sending) }
                    sentRequests.forEach { put(it, SentRequestStatus.Sent) }
                    friendIds.forEach { put(it, SentRequestStatus.Friends) }
                }
                    .toImmutableMap()
            }
        }

        // Handles every UI event; each branch either navigates or mutates the retained state
        // above.
        val onEvent: (FriendsSearch.Event) -> Unit = { event ->
            when (event) {
                is FriendsSearch.Event.OnUserClick -> {
                    // The analytics event is recorded before the profile sheet is pushed.
                    analytics.profileOpened(Analytics.ProfileOpenedSource.FRIENDS, event.target)
                    navigator.goTo(
                        ProfileSheet(
                            profileUserId = event.userId,
                        ),
                    )
                }
                is FriendsSearch.Event.OnMessageClick -> navigator.goTo(
                    PresentableScreen(
                        destination = ChatScreen(
                            userId = event.userId,
                        ),
                        presentationInfo = PresentationInfo.Sheet(),
                    ),
                )
                is FriendsSearch.Event.SearchQuery -> {
                    // Only records the query; the network search happens in the LaunchedEffect
                    // after the debounce.
                    searchState = SearchState.InProgress(event.query)
                }
                is FriendsSearch.Event.OnAddFriendClick -> coroutineScope.launch {
                    // Marked as sending before the network call so the status shows Sending while
                    // it runs.
                    sendingMap += event.userId
                    friendsRepository.addFriend(event.userId)
                        .fold(
                            onSuccess = {
                                analytics.friendRequestSent(event.userId.token, event.source)
                                true
                            },
                            onFailure = { false },
                        )
                        .let { success ->
                            sendingMap -= event.userId
                            // The id is removed from sending in both outcomes and added to failed
                            // only when fold returned false.
                            if (!success) failedMap += event.userId
                        }
                }
            }
        }

        // The event handler is exposed as send, so the UI reports every interaction back through
        // the same lambda.
        return FriendsSearch.State(
            searchState = searchState,
            latestSearchResults = searchResults,
            statuses = statuses,
            suggestions = friendSuggestions,
            send = onEvent,
        )
    }
}
