/*
 * Holds the state and events of the screen for adding friends to a group: the friend list, the ids
 * selected so far, the ids that are already members, an in-progress flag, and a send callback
 * through which the UI reports friend taps, the add-members tap and going back.
 */
package fm.here.ui.features.groups.settings

import com.slack.circuit.runtime.CircuitUiEvent
import com.slack.circuit.runtime.CircuitUiState
import fm.here.base.data.UserId
import fm.here.core.data.emptyImmutableList
import fm.here.core.data.emptyImmutableSet
import fm.here.design.components.profile.UserSummary
import kotlinx.collections.immutable.PersistentList
import kotlinx.collections.immutable.PersistentSet

object GroupAddFriends {

    data class State(
        val friends: PersistentList<UserSummary>,
        val selectedFriends: PersistentSet<UserId>,
        val alreadyMembers: PersistentSet<UserId>,
        val inProgress: Boolean,
        val send: (Event) -> Unit,
    ) : CircuitUiState {
        companion object {
            /**
             * EMPTY has no friends, no selection, no members, is not in progress, and its send
             * drops every event.
             */
            val EMPTY = State(
                friends = emptyImmutableList(),
                selectedFriends = emptyImmutableSet(),
                alreadyMembers = emptyImmutableSet(),
                inProgress = false,
                send = {},
            )
        }
    }

    sealed interface Event : CircuitUiEvent {
        data class OnFriendClicked(val friendUserId: UserId) : Event
        data object OnAddMembersClick : Event
        data object GoBack : Event
    }
}
