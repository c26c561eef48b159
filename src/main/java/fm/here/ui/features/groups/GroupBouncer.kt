/*
 * Holds the state for a group join screen: the join result, which is null until known, and an
 * event callback.
 */
package fm.here.ui.features.groups

import com.slack.circuit.runtime.CircuitUiEvent
import com.slack.circuit.runtime.CircuitUiState
import fm.here.core.features.groups.data.GroupJoined

object GroupBouncer {
  sealed interface Event : CircuitUiEvent

  data class State(val result: Result<GroupJoined>?, val send: (Event) -> Unit) : CircuitUiState {
    companion object {
      val EMPTY = State(result = null, send = {})
    }
  }
}
