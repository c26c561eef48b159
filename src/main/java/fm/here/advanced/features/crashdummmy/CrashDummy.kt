/*
 * Declares the contract for the crash-dummy screen: State holds only a send callback through which
 * the UI emits one of six Event objects, and EMPTY's callback ignores every event.
 */
package fm.here.advanced.features.crashdummmy

import com.slack.circuit.runtime.CircuitUiEvent
import com.slack.circuit.runtime.CircuitUiState

public object CrashDummy {
  public data class State(
    val send: (Event) -> Unit
  ) : CircuitUiState {
    public companion object {
      public val EMPTY: State = State {}
    }
  }

  public sealed interface Event : CircuitUiEvent {
    public data object Crash : Event

    public data object LogError : Event

    public data object LogWarning : Event

    public data object LogInfo : Event

    public data object LogDebug : Event

    public data object GoBack : Event
  }
}
