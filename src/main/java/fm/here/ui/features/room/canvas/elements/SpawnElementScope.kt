/*
 * Renders a spawn board element for ElementScope via SpawnElementContent; as a plain class rather
 * than a data class, its instances compare by identity.
 */
package fm.here.ui.features.room.canvas.elements

import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier

import fm.here.core.features.board.data.BoardElement
import fm.here.ui.features.board.state.BoardElementState

class SpawnElementScope(private val elementState: BoardElementState<BoardElement.Spawn>) : ElementScope {

    @Composable
    override fun Content(placement: ElementPlacement, modifier: Modifier) {
        SpawnElementContent(elementState.element, modifier)
    }
}
