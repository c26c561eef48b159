/*
 * Holds an image element's state together with selection state, a flag for showing unknown items
 * and an optional remix callback, and draws the current element through ImageElementContent with
 * the caller's modifier.
 */
package fm.here.ui.features.room.canvas.elements

import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier

import fm.here.core.data.BoardElementId
import fm.here.core.features.board.data.BoardElement
import fm.here.ui.features.board.state.BoardElementState
import fm.here.ui.features.board.state.BoardSelectionState

class ImageElementScope internal constructor(
  private val elementState: BoardElementState<BoardElement.Image>,
  val showUnknownItems: Boolean,
  val selection: BoardSelectionState,
  val remixElement: ((BoardElementId) -> Unit)?,
) : ElementScope {

  @Composable
  override fun Content(
    placement: ElementPlacement,
    modifier: Modifier,
  ) {
    ImageElementContent(
      element = elementState.element,
      modifier = modifier,
    )
  }
}
