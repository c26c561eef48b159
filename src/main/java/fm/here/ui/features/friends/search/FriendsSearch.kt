/*
 * Holds the UI state and events for the friend search sheet. A presenter builds a State with the
 * current search phase, the latest results, the friend-request status for each user and the
 * suggestions. The UI reports user actions back through the State's send callback as Event values.
 */
package fm.here.ui.features.friends.search

import androidx.compose.runtime.Immutable
import androidx.compose.runtime.Stable
import com.slack.circuit.runtime.CircuitUiEvent
import com.slack.circuit.runtime.CircuitUiState
import fm.here.base.data.UserId
import fm.here.core.analytics.Analytics
import fm.here.core.data.emptyImmutableList
import fm.here.core.data.emptyImmutableMap
import fm.here.design.components.profile.UserSummary
import fm.here.ui.features.friends.SentRequestStatus
import fm.here.ui.features.friends.data.SuggestedFriend
import kotlinx.collections.immutable.PersistentList
import kotlinx.collections.immutable.PersistentMap

object FriendsSearch {

  @Immutable
  data class State(
    val searchState: SearchState,
    val latestSearchResults: PersistentList<UserSummary>,
    val statuses: PersistentMap<UserId, SentRequestStatus>,
    val suggestions: PersistentList<SuggestedFriend>,
    val send: (Event) -> Unit,
  ) : CircuitUiState {

    /**
     * InProgress, Finished and Error each keep the query they belong to, so the UI can tell which
     * search a phase refers to, while Empty carries no query.
     */
    @Stable
    sealed interface SearchState {
      @Immutable data class InProgress(val query: String) : SearchState
      @Immutable data class Finished(val query: String) : SearchState
      @Immutable data object Empty : SearchState
      @Immutable data class Error(val query: String) : SearchState
    }

    companion object {
      /**
       * EMPTY's send does nothing, so any event sent against this initial state is dropped.
       */
      val EMPTY = State(
        searchState = SearchState.Empty,
        latestSearchResults = emptyImmutableList(),
        statuses = emptyImmutableMap(),
        suggestions = emptyImmutableList(),
        send = {},
      )
    }
  }

  @Stable
  sealed interface Event : CircuitUiEvent {
    @Immutable class SearchQuery(val query: String) : Event

    @Immutable class OnUserClick(val userId: UserId, val target: Analytics.ProfileTarget) : Event

    @Immutable class OnMessageClick(val userId: UserId) : Event

    /**
     * OnAddFriendClick is a data class, so two instances with the same user and source are equal,
     * while the other events compare by identity.
     */
    @Immutable data class OnAddFriendClick(
      val userId: UserId,
      val source: Analytics.FriendRequestSource,
    ) : Event
  }
}
