/*
 * Defines the contract for the mood-editing sheet: the UI renders State and reports each edit back
 * as an Event through the state's send callback.
 */
package fm.here.ui.features.profile

import com.slack.circuit.runtime.CircuitUiEvent
import com.slack.circuit.runtime.CircuitUiState
import fm.here.design.theme.MessageColor

object EditMood {
    sealed interface Event : CircuitUiEvent {
        data class SetText(val text: String) : Event

        data class SetFont(val font: String) : Event

        data class SetColors(val colors: MessageColor) : Event

        data object Done : Event
    }

    data class State(
        val text: String,
        val font: String,
        val colors: MessageColor,
        val send: (Event) -> Unit,
    ) : CircuitUiState {
        companion object {
            /**
             * Blank text and font, default colors, and a send callback that ignores every event.
             */
            val EMPTY = State("", "", MessageColor.default) {}
        }
    }
}
