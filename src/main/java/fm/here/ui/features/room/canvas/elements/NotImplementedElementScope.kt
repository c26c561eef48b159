/*
 * Wraps a board element state of any element type as an ElementScope whose content is the shared
 * placeholder for that element.
 */
package fm.here.ui.features.room.canvas.elements

import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import fm.here.core.features.board.data.BoardElement
import fm.here.ui.features.board.state.BoardElementState

internal class NotImplementedElementScope<E: BoardElement>(private val elementState: BoardElementState<E>): ElementScope {
    @Composable
    override fun Content(placement: ElementPlacement, modifier: Modifier) {
        // The element is read from the state each time Content composes, and the caller's modifier
        // passes through unchanged.
        NotImplementedElementContent(element = elementState.element, modifier = modifier)
    }
}
