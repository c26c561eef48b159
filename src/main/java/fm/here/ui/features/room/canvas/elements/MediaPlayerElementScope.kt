/*
 * Adapts a media-player presenter to ElementScope: Content runs present() during composition and
 * passes the resulting state to MediaPlayerElementContent, while placement goes unused.
 */
package fm.here.ui.features.room.canvas.elements

import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import com.slack.circuit.runtime.presenter.Presenter

internal data class MediaPlayerElementScope(
  private val presenter: Presenter<MediaPlayerElementState>
) : ElementScope {

  @Composable
  override fun Content(placement: ElementPlacement, modifier: Modifier) {
    val state = presenter.present()
    MediaPlayerElementContent(state, modifier)
  }
}
