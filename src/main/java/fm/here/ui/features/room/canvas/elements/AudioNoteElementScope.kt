/*
 * Adapts an audio note element to the canvas ElementScope contract. It carries the board viewport
 * and a user lookup for callers but renders only the element's current audio note.
 */
package fm.here.ui.features.room.canvas.elements

import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import fm.here.base.data.UserId
import fm.here.core.features.board.data.BoardElement
import fm.here.design.components.profile.UserSummary
import fm.here.ui.features.board.state.BoardElementState
import fm.here.ui.features.board.state.BoardViewportState

internal class AudioNoteElementScope(
    private val elementState: BoardElementState<BoardElement.AudioNote>,
    val viewport: BoardViewportState,
    val getUser: (UserId) -> UserSummary,
) : ElementScope {
    @Composable
    override fun Content(placement: ElementPlacement, modifier: Modifier) {
        // Placement is not forwarded; only the element and the modifier reach the content.
        AudioNoteElementContent(
            element = elementState.element,
            modifier = modifier
        )
    }
}
