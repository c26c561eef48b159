/*
 * Supplies a fixed media player element state for previews. It wraps the given element and
 * selection with an empty config and a no-op id callback.
 */
package fm.here.ui.features.room.canvas.layout

import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import com.slack.circuit.runtime.presenter.Presenter
import fm.here.core.features.board.data.BoardElement
import fm.here.ui.features.board.state.BoardElementState
import fm.here.ui.features.board.state.BoardSelectionState
import fm.here.ui.features.room.canvas.elements.MediaPlayerElementState
import fm.here.uicore.config.Config

/** Minimal [MediaPlayerElementState.NoVideo] for design previews. */
class MediaPlayerPreviewPresenter(
  private val elementState: BoardElementState<BoardElement.MediaPlayer>,
  private val selection: BoardSelectionState,
) : Presenter<MediaPlayerElementState> {

  /**
   * remember keeps one callback instance across recompositions. Since the object is a singleton,
   * the value never changes.
   */
  @Composable
  override fun present() =
    MediaPlayerElementState.NoVideo(
      elementState.element,
      Config.EMPTY,
      selection,
      remember { PresentElementIdNoOp },
    )
}
