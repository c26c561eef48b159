/*
 * Describes the lobby screen's UI state, an optional background media and a callback for sending
 * events, and its one event type, which wraps a navigation event from a nested nav host.
 */
package fm.here.ui.features.lobby

import com.slack.circuit.foundation.NavEvent
import com.slack.circuit.runtime.CircuitUiEvent
import com.slack.circuit.runtime.CircuitUiState
import fm.here.design.media.MediaSource

public object Lobby {
    public data class State(
        val lobbyBackground: MediaSource?,
        val send: (Event) -> Unit,
    ) : CircuitUiState {
        public companion object {
            /**
             * Placeholder state with no background whose send ignores every event.
             */
            public val EMPTY: State = State(null) {}
        }
    }

    public sealed interface Event : CircuitUiEvent {
        public data class SubNavHostEvent(val event: NavEvent) : Event
    }
}
