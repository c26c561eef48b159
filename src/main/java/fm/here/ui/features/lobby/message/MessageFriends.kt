/*
 * Declares the Circuit state and event types for picking friends to message: the UI reads State
 * and reports taps back through its send callback as OnFriendClick events.
 */
package fm.here.ui.features.lobby.message

import com.slack.circuit.runtime.CircuitUiEvent
import com.slack.circuit.runtime.CircuitUiState
import fm.here.base.data.UserId
import fm.here.core.data.emptyImmutableList
import fm.here.core.data.emptyImmutableSet
import fm.here.design.components.profile.UserSummary
import fm.here.ui.features.chatpicker.ChatPicker
import kotlinx.collections.immutable.PersistentList
import kotlinx.collections.immutable.PersistentSet

object MessageFriends {
  sealed interface Event : CircuitUiEvent {
    data class OnFriendClick(val friendUserId: UserId) : Event
  }

  data class State(
    val chatPickerState: ChatPicker.State,
    val friends: PersistentList<UserSummary>,
    val selectedFriends: PersistentSet<UserId>,
    val send: (Event) -> Unit,
  ) : CircuitUiState {
    companion object {
      /**
       * A blank state with empty collections and a send callback that ignores every event.
       */
      val EMPTY = State(ChatPicker.State.EMPTY, emptyImmutableList(), emptyImmutableSet()) {}
    }
  }
}
