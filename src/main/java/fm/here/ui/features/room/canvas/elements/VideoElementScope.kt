/*
 * Renders a video board element on the room canvas, combining video state remembered for the
 * element with a highlight flag read from the shared board selection.
 */
package fm.here.ui.features.room.canvas.elements

import androidx.compose.runtime.Composable
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import fm.here.core.data.BoardElementId
import fm.here.core.features.board.data.BoardElement
import fm.here.ui.features.board.state.BoardElementState
import fm.here.ui.features.board.state.BoardSelectionState

class VideoElementScope(
  private val elementState: BoardElementState<BoardElement.Video>,
  val selection: BoardSelectionState,
  val remixElement: (BoardElementId) -> Unit,
) : ElementScope {
  @Composable
  override fun Content(placement: ElementPlacement, modifier: Modifier) {
    val videoElementState = rememberVideoElementState(elementState.element)
    // derivedStateOf turns the selection lookup into a single boolean state, so readers are
    // notified only when the highlight flips for this element's id, not on every selection change.
    val highlighted by remember {
      derivedStateOf { selection.isHighlighted(elementState.element.id) }
    }
    VideoElementContent(
      boardElement = elementState.element,
      isSelected = highlighted,
      state = videoElementState,
      modifier = modifier,
    )
  }
}
