/*
 * Adapts an artboard board element to the canvas ElementScope contract, holding the room's drawing
 * state and rendering the current artboard through ArtboardElementContent.
 */
package fm.here.ui.features.room.canvas.elements

import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.Modifier
import fm.here.core.features.board.data.BoardElement
import fm.here.ui.features.room.canvas.state.RoomDrawingsState

class ArtboardElementScope(
    val drawings: RoomDrawingsState,
    private val elementState: State<BoardElement.Artboard>,
) : ElementScope {
    /**
     * Reads the State on every access, so callers always get the latest artboard, and composable
     * readers recompose when it changes.
     */
    val element: BoardElement.Artboard get() = elementState.value

    @Composable
    override fun Content(placement: ElementPlacement, modifier: Modifier) {
        ArtboardElementContent(
            element = elementState.value,
            placement = placement,
            modifier = modifier,
        )
    }
}
