/*
 * Defines the contract for the lobby background editor: the UI reads a State with the background
 * choices, current pick and saving flag, and reports clicks through send as Event values.
 */
package fm.here.ui.features.lobby.background

import androidx.compose.runtime.Immutable

import com.slack.circuit.runtime.CircuitUiEvent
import com.slack.circuit.runtime.CircuitUiState

import fm.here.design.media.MediaSource
import fm.here.uicore.config.Config

object EditLobbyBackground {

  sealed interface Event : CircuitUiEvent {
    data class OnBackgroundClick(val image: MediaSource.Remote) : Event
    data object OnUploadImageClick : Event
  }

  @Immutable
  data class State(
    val backgroundConfig: Config.LobbyBackgroundConfig,
    val currentBackground: MediaSource?,
    val isSaving: Boolean,
    val send: (Event) -> Unit,
  ) : CircuitUiState {
    companion object {
      /**
       * Baseline with no current background and a send that drops every event; the preview copies
       * it and swaps in its own config.
       */
      val EMPTY = State(
        backgroundConfig = Config.LobbyBackgroundConfig.EMPTY,
        currentBackground = null,
        isSaving = false,
        send = {},
      )
    }
  }
}
