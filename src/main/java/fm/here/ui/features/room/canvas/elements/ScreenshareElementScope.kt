/*
 * Adapts a screenshare board element to ElementScope, drawing its current element through
 * ScreenshareElementContent with the caller's modifier.
 */
package fm.here.ui.features.room.canvas.elements

import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier

import fm.here.base.data.UserId
import fm.here.core.features.board.data.BoardElement
import fm.here.design.components.profile.UserSummary
import fm.here.ui.features.board.state.BoardElementState
import fm.here.ui.features.board.state.BoardSelectionState
import fm.here.ui.features.board.state.BoardViewportState
import fm.here.ui.features.room.canvas.state.RoomWebRtcState

/**
 * As a data class, equality covers all six properties, with the getUser lambda compared by
 * reference; Content reads only the element.
 */
data class ScreenshareElementScope(
    private val elementState: BoardElementState<BoardElement.Screenshare>,
    val webRtc: RoomWebRtcState,
    val viewport: BoardViewportState,
    val selection: BoardSelectionState,
    val userId: UserId,
    val getUser: (UserId) -> UserSummary,
) : ElementScope {

    @Composable
    override fun Content(placement: ElementPlacement, modifier: Modifier) {
        ScreenshareElementContent(elementState.element, modifier)
    }
}
