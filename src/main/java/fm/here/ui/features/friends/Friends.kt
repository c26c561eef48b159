/*
 * Holds the immutable UI state and the events for the friends screen. The state carries a send
 * callback, so the UI reports user actions, such as a click on friend requests, back to whoever
 * built the state.
 */
package fm.here.ui.features.friends

import androidx.compose.runtime.Immutable
import androidx.compose.runtime.Stable

import com.slack.circuit.runtime.CircuitUiEvent
import com.slack.circuit.runtime.CircuitUiState

import fm.here.core.data.emptyImmutableList
import fm.here.design.components.profile.UserSummary
import fm.here.ui.features.friends.search.FriendsSearch
import fm.here.uicore.config.Config

import kotlinx.collections.immutable.PersistentList

@Stable
object Friends {
    @Immutable
    data class State(
        val config: Config,
        val friends: PersistentList<UserSummary>,
        val pendingFriendRequestCount: Int,
        val search: FriendsSearch.State,
        val send: (Event) -> Unit,
    ) : CircuitUiState {
        @Immutable
        companion object {
            /**
             * EMPTY has no friends, zero pending requests and empty search state, and its send
             * callback ignores every event.
             */
            val EMPTY =
                State(
                    config = Config.EMPTY,
                    friends = emptyImmutableList(),
                    pendingFriendRequestCount = 0,
                    search = FriendsSearch.State.EMPTY,
                    send = {},
                )
        }
    }

    sealed interface Event : CircuitUiEvent {
        data object OnRequestsClick : Event
    }
}
