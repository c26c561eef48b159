/*
 * Defines the media viewer's UI state, which pairs the source to show with a callback for events,
 * and its single event, GoBack.
 */
package fm.here.ui.features.mediaviewer

import com.slack.circuit.runtime.CircuitUiEvent
import com.slack.circuit.runtime.CircuitUiState

public object MediaViewer {
  public data class State(
    public val source: MediaViewerOverlay.MediaViewerSource,
    public val send: (Event) -> Unit
  ) : CircuitUiState

  public sealed interface Event : CircuitUiEvent {
    public data object GoBack : MediaViewer.Event
  }
}
