/*
 * Defines the Circuit contract for the feedback screen: one event carrying the typed message, a
 * state with a sending flag and an event sink, and a parcelable boolean result returned on pop.
 */
package fm.here.ui.features.feedback

import com.slack.circuit.runtime.CircuitUiEvent
import com.slack.circuit.runtime.CircuitUiState
import com.slack.circuit.runtime.screen.PopResult
import kotlinx.parcelize.Parcelize

object Feedback {

    sealed interface Event : CircuitUiEvent {
        
        data class SendFeedbackClick(val message : String) : Event
    }

    data class State(
        val isSending: Boolean,
		val send: (Event) -> Unit,
    ) : CircuitUiState {
		companion object {
			/**
			 * EMPTY's send does nothing, so any event sent to it is dropped.
			 */
			val EMPTY = State(
				isSending = false,
				send = {},
			)
		}
    }

	@Parcelize
	data class Result(val result : Boolean) : PopResult
}
