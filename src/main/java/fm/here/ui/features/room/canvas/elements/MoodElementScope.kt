/*
 * Exposes a mood board element as an ElementScope whose Content draws only the current element
 * from elementState with the given modifier. Placement, viewport, selection, getUser and
 * remixElement are held, but Content never reads them.
 */
package fm.here.ui.features.room.canvas.elements

import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import fm.here.base.data.UserId
import fm.here.core.data.BoardElementId
import fm.here.core.features.board.data.BoardElement
import fm.here.design.components.profile.UserSummary
import fm.here.ui.features.board.state.BoardElementState
import fm.here.ui.features.board.state.BoardSelectionState
import fm.here.ui.features.board.state.BoardViewportState

class MoodElementScope(
  private val elementState: BoardElementState<BoardElement.Mood>,
  val viewport: BoardViewportState,
  val selection: BoardSelectionState,
  val getUser: (UserId) -> UserSummary,
  val remixElement: (BoardElementId) -> Unit,
) : ElementScope {
  @Composable
  override fun Content(placement: ElementPlacement, modifier: Modifier) {
    MoodElementContent(element = elementState.element, modifier = modifier)
  }
}
