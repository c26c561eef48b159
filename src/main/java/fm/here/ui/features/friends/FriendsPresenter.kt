/*
 * Builds the friends screen state for a Circuit presenter by turning repository flows into Compose
 * state. Friend ids drive two dependent subscriptions, online statuses and profiles, which are
 * merged into one sorted list of user summaries, while pending requests supply a count. A retained
 * search state is watched by a debounced coroutine that runs profile searches and records the
 * outcome. The returned State carries the config, the sorted friends, the request count, the
 * nested search presenter's state and an event callback that opens the requests sheet.
 */
package fm.here.ui.features.friends

import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.snapshotFlow

import com.slack.circuit.retained.rememberRetained
import com.slack.circuit.runtime.Navigator
import com.slack.circuit.runtime.presenter.Presenter

import fm.here.base.coroutines.mapState
import fm.here.core.data.emptyImmutableList
import fm.here.core.data.emptyImmutableMap
import fm.here.core.data.emptyImmutableSet
import fm.here.core.data.orEmpty
import fm.here.core.data.toImmutableList
import fm.here.core.features.friends.FriendsRepository
import fm.here.core.features.presence.OnlineStatusRepository
import fm.here.core.features.profile.UserProfileRepository
import fm.here.design.components.profile.UserSummary
import fm.here.ui.features.friends.Friends.Event
import fm.here.ui.features.friends.Friends.State
import fm.here.ui.features.friends.search.FriendsSearch.State.SearchState
import fm.here.ui.features.friends.search.FriendsSearch.State.SearchState.InProgress
import fm.here.ui.features.friends.search.FriendsSearchPresenter
import fm.here.uicore.config.Config
import fm.here.uicore.data.toDesign
import fm.here.uicore.util.rememberStateFlowAsState

import kotlinx.collections.immutable.PersistentList
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.debounce
import kotlinx.coroutines.flow.filterIsInstance
import kotlinx.coroutines.flow.map

class FriendsPresenter(
    private val config: Config,
    private val friendsRepository: FriendsRepository,
    private val friendsSearchPresenter: FriendsSearchPresenter,
    private val navigator: Navigator,
    private val onlineStatusRepository: OnlineStatusRepository,
    private val userProfileRepository: UserProfileRepository,
) : Presenter<State> {

  @Composable
  override fun present(): State {

    // Fetch the raw flows
    val friendIdsResult by
        rememberStateFlowAsState { friendsRepository.friendIds }
    // Keyed on friendIdsResult, so a new id set re-subscribes to statuses for exactly those ids; a
    // missing result observes an empty collection.
    val onlineStatusesResult by
        rememberStateFlowAsState(friendIdsResult) {
          onlineStatusRepository.observe(friendIdsResult.result.orEmpty())
        }
    val friendsProfilesResult by
        rememberStateFlowAsState(friendIdsResult) {
          // A null profile result becomes an empty map, so the friends list is simply empty until
          // profiles arrive.
          userProfileRepository.observe(friendIdsResult.result.orEmpty()).mapState {
            it.result ?: emptyImmutableMap()
          }
        }
    val pendingRequestsResult by
        rememberStateFlowAsState {
          friendsRepository.pendingRequests.mapState { it.result ?: emptyImmutableSet() }
        }

    val friends by
        remember {
          // Reads both delegated states, so the list recomputes when either profiles or statuses
          // change; a friend with no status entry gets null passed to toDesign.
          derivedStateOf {
                friendsProfilesResult
                    .mapValues { it.value.toDesign(onlineStatusesResult[it.key]) }
                    .values
                    .sortedWith(FRIEND_COMPARATOR)
                    .toImmutableList()
              }
        }

    // Counts distinct pending request entries; it is zero while the result is null.
    val friendRequestsCount = pendingRequestsResult.size

    val searchState = rememberRetained {
      mutableStateOf<SearchState>(SearchState.Empty)
    }
    // Latest search results, cleared when a search fails
    val latestSearch =
        rememberRetained {
          mutableStateOf<PersistentList<UserSummary>>(emptyImmutableList())
        }

    // Keyed on Unit, the collector starts once per entry into composition and reacts to every
    // InProgress value written into searchState.
    LaunchedEffect(Unit) {
      // Only InProgress states pass the filter, so writing Finished or Error below does not
      // trigger another search.
      snapshotFlow { searchState.value }
          .filterIsInstance<InProgress>()
          .map { it.query }
          .debounce(600L)
          .collectLatest { query ->
            val searchResult = userProfileRepository.search(query)
            val error = searchResult.error
            if (error == null) {
              // Relies on the repository returning a non-null result whenever error is null;
              // otherwise this throws.
              val result = searchResult.result!!
              searchState.value = SearchState.Finished(query)
              latestSearch.value = result.map { it.toDesign() }.toImmutableList()
            } else {
              searchState.value = SearchState.Error(query)
              latestSearch.value = emptyImmutableList()
            }
          }
    }

    val searchPresenter = friendsSearchPresenter.present()

    // The only handled event, OnRequestsClick, pushes the friend requests sheet onto the
    // navigator.
    return State(config, friends, friendRequestsCount, searchPresenter) { event ->
      when (event) {
        is Event.OnRequestsClick -> navigator.goTo(FriendRequestsSheet())
      }
    }
  }

  companion object {

    // Online status first, then display name (or username) case-insensitively
    internal val FRIEND_COMPARATOR =
        compareBy<UserSummary> { it.onlineStatus }.thenComparator { left, right ->
          val leftValue = left.displayName ?: left.username.orEmpty()
          // A null displayName falls back to username, and a null username to the empty string;
          // with equal statuses, "alice" sorts before "Bob".
          val rightValue = right.displayName ?: right.username.orEmpty()
          String.CASE_INSENSITIVE_ORDER.compare(leftValue, rightValue)
        }
  }
}
