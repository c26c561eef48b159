/*
 * Defines the contract between the group-members presenter and its UI: the UI renders a State, and
 * the Loaded state carries a send callback through which the UI reports Events back.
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

object GroupMembers {

  sealed interface State : CircuitUiState {
    data object Loading : State
    data object Error : State
    data class Loaded(
      val isOwner: Boolean,
      val members: PersistentList<UserSummary>,
      val membersBeingRemoved: PersistentSet<UserId>,
      val userId: UserId,
      val send: (Event) -> Unit,
    ) : State {
      companion object {
        /**
         * A ready-made Loaded value with no members, isOwner false, the UserId.EMPTY id and a send
         * that drops every event.
         */
        val EMPTY: Loaded =
          Loaded(
            isOwner = false,
            members = emptyImmutableList(),
            membersBeingRemoved = emptyImmutableSet(),
            userId = UserId.EMPTY,
            send = {},
          )
      }
    }
  }

  sealed interface Event : CircuitUiEvent {
    data object GoBack : Event
    /**
     * Both member events carry the id of the user they target.
     */
    data class OnMemberClick(val userId: UserId) : Event
    data class OnRemoveMember(val userId: UserId) : Event
  }
}
