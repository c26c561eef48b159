/*
 * Adapts a text board element's state to ElementScope by rendering the current element with
 * TextElementContent; the placement argument is not used.
 */
package fm.here.ui.features.room.canvas.elements

import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import fm.here.core.features.board.data.BoardElement
import fm.here.ui.features.board.state.BoardElementState

class TextElementScope(
  private val elementState: BoardElementState<BoardElement.Text>,
) : ElementScope {
  @Composable
  override fun Content(placement: ElementPlacement, modifier: Modifier) {
    return TextElementContent(elementState.element, modifier)
  }
}
