/*
 * Turns a fixed media source into viewer state and pairs it with an event handler that pops the
 * navigator when the viewer sends GoBack.
 */
package fm.here.ui.features.mediaviewer

import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember

import com.slack.circuit.runtime.Navigator
import com.slack.circuit.runtime.presenter.Presenter

public class MediaViewerPresenter(
  private val source: MediaViewerOverlay.MediaViewerSource,
  private val navigator: Navigator,
) : Presenter<MediaViewer.State> {

  @Composable
  override fun present(): MediaViewer.State {
    // Keyed on the presenter, so the same handler is reused across recompositions.
    val eventSink: (MediaViewer.Event) -> Unit = remember(this) {
      { event ->
        when (event) {
          is MediaViewer.Event.GoBack -> navigator.pop()
        }
      }
    }
    return MediaViewer.State(
      source = source,
      send = eventSink,
    )
  }
}
