/*
 * Declares the UI state and events for renaming a group. The state holds the current name, the
 * edited text, the save flags and a send callback for events. EMPTY is a placeholder whose send
 * ignores every event.
 */
package fm.here.ui.features.groups

import androidx.compose.ui.text.input.TextFieldValue

import com.slack.circuit.runtime.CircuitUiEvent
import com.slack.circuit.runtime.CircuitUiState

object EditGroupName {
  data class State(
    val groupName: String?,
    val newGroupName: TextFieldValue?,
    val canSave: Boolean,
    val isSaving: Boolean,
    val send: (Event) -> Unit,
  ) : CircuitUiState {
    companion object {
      val EMPTY = State(
        groupName = null,
        newGroupName = null,
        canSave = false,
        isSaving = false,
        send = {},
      )
    }
  }

  sealed interface Event : CircuitUiEvent {
    data object OnSaveClick : Event

    data class SetNewGroupName(val value: TextFieldValue) : Event
  }
}
