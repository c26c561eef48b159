/*
 * Declares the Circuit contract of the friend-picking step: the events its UI can send and the
 * state it draws. State holds the friends to list, the ids already chosen, and a send callback
 * that carries events back to whoever built the state. EMPTY is a starting state with no friends
 * and nothing chosen, and its send ignores every event.
 */
package fm.here.ui.features.createroom

import com.slack.circuit.runtime.CircuitUiEvent
import com.slack.circuit.runtime.CircuitUiState

import fm.here.base.data.UserId
import fm.here.core.data.emptyImmutableSet
import fm.here.core.data.immutableListOf
import fm.here.design.components.profile.UserSummary

import kotlinx.collections.immutable.PersistentList
import kotlinx.collections.immutable.PersistentSet

object PickFriends {
    sealed interface Event : CircuitUiEvent {
        data class OnFriendClicked(val friendUserId: UserId) : Event
        data object OnContinue : Event
        data object GoBack : Event
    }

    data class State(
        val friends: PersistentList<UserSummary>,
        val selectedFriends: PersistentSet<UserId>,
        val send: (Event) -> Unit,
    ) : CircuitUiState {
        companion object {
            val EMPTY: State =
                State(
                    friends = immutableListOf(),
                    selectedFriends = emptyImmutableSet(),
                    send = {},
                )
        }
    }
}
