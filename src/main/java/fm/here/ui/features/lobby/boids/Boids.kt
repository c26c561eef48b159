/*
 * Defines the state and events of the lobby boid view as a Circuit state and event pair. Whoever
 * builds State fills it with user summaries and selector flags and supplies send; the UI reads the
 * fields and reports each tap back by passing an Event to send.
 */
package fm.here.ui.features.lobby.boids

import com.slack.circuit.runtime.CircuitUiEvent
import com.slack.circuit.runtime.CircuitUiState
import fm.here.base.data.UserId
import fm.here.core.data.emptyImmutableMap
import fm.here.core.data.emptyImmutableSet
import fm.here.design.components.profile.UserSummary
import kotlinx.collections.immutable.PersistentMap
import kotlinx.collections.immutable.PersistentSet

object Boids {

    /**
     * users gives each id its summary, while showUserIds is the set handed to the boid animation
     * state.
     */
    data class State(
        val users: PersistentMap<UserId, UserSummary>,
        val boidSelectorState: BoidSelectorState,
        val showSelector: Boolean,
        val pendingFriendRequestCount: Int,
        val hasSuggested: Boolean,
        val showUserIds: PersistentSet<UserId>,
        val showInviteContactsCTA: Boolean,
        val send: (Event) -> Unit,
    ) : CircuitUiState {
        companion object {
            /**
             * Starting value with nothing on screen: no users, Friends chosen, selector and invite
             * link hidden, and send drops every event.
             */
            val EMPTY = State(
                users = emptyImmutableMap(),
                boidSelectorState = BoidSelectorState.Friends,
                showSelector = false,
                pendingFriendRequestCount = 0,
                hasSuggested = false,
                showUserIds = emptyImmutableSet(),
                showInviteContactsCTA = false,
                send = {},
            )
        }
    }

    /**
     * BoidsContent sends OnBoidClick, OnSelectorClick and OnInviteContactsClick.
     */
    sealed interface Event : CircuitUiEvent {
        data class OnBoidClick(val userId: UserId) : Event
        data class OnSelectorClick(val state: BoidSelectorState) : Event
        data class ShowSelector(val visible: Boolean) : Event
        data object OnInviteContactsClick : Event
    }
}
