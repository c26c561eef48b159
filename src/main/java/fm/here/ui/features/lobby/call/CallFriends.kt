/*
 * Describes what the call-friends UI renders and emits: an immutable snapshot of friends, selected
 * friend ids and nested room picker state, plus a send callback that carries events back to the
 * presenter.
 */
package fm.here.ui.features.lobby.call

import com.slack.circuit.runtime.CircuitUiEvent
import com.slack.circuit.runtime.CircuitUiState
import fm.here.base.data.UserId
import fm.here.core.data.emptyImmutableList
import fm.here.core.data.emptyImmutableSet
import fm.here.design.components.profile.UserSummary
import fm.here.ui.features.roompicker.RoomPicker
import kotlinx.collections.immutable.PersistentList
import kotlinx.collections.immutable.PersistentSet

object CallFriends {

  data class State(
      val friends: PersistentList<UserSummary>,
      val selectedFriends: PersistentSet<UserId>,
      val roomPickerState: RoomPicker.State,
      val send: (Event) -> Unit,
  ) : CircuitUiState {
    companion object {
      /**
       * Empty state whose send lambda does nothing, so any event sent while it is shown is
       * dropped.
       */
      val EMPTY =
          CallFriends.State(
              emptyImmutableList(),
              emptyImmutableSet(),
              RoomPicker.State.EMPTY,
          ) {}
    }
  }

  sealed interface Event : CircuitUiEvent {
    data class OnFriendClicked(val friendUserId: UserId) : Event
  }
}
