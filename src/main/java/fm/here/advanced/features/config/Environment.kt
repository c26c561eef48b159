/*
 * Contract for the environment picker screen: the events the UI can send, and the state it draws.
 * `current` is the active config, and `selected` is the one the user has chosen but not yet
 * applied.
 */
package fm.here.advanced.features.config

import com.slack.circuit.runtime.CircuitUiEvent
import com.slack.circuit.runtime.CircuitUiState
import fm.here.core.config.EnvironmentConfig
import fm.here.core.data.emptyImmutableList
import kotlinx.collections.immutable.PersistentList

object Environment {

  sealed interface Event : CircuitUiEvent {
    data object Restart : Event
    data object GoBack : Event
    data class Select(val environmentConfig: EnvironmentConfig) : Event
  }

  data class State(
    val current: EnvironmentConfig,
    val selected: EnvironmentConfig,
    val configs: PersistentList<EnvironmentConfig>,
    val send: (Event) -> Unit,
  ) : CircuitUiState {

    companion object {
      /**
       * Placeholder state with no configs and a send that ignores every event.
       */
      val EMPTY = State(
        current = EnvironmentConfig.EMPTY,
        selected = EnvironmentConfig.EMPTY,
        configs = emptyImmutableList(),
        send = {},
      )
    }
  }
}
