/*
 * Holds the Circuit state and event types for the text style picker: state carries the current
 * style and a send callback that the UI uses to report a chosen style.
 */
package fm.here.ui.features.textstylepicker

import com.slack.circuit.runtime.CircuitUiEvent
import com.slack.circuit.runtime.CircuitUiState
import fm.here.core.data.MessageStyle

public object TextStylePicker {

    public data class State(
        public val style: MessageStyle?,
        public val send: (Event) -> Unit,
    ) : CircuitUiState {

        public companion object {
            /**
             * Placeholder state whose send callback ignores every event.
             */
            public val EMPTY: State = State(style = MessageStyle.EMPTY) {}
        }
    }

    public sealed interface Event : CircuitUiEvent {
        public data class SetStyle(val style: MessageStyle) : Event
    }
}
