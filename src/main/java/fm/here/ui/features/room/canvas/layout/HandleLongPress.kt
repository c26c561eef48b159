/*
 * Turns a long press inside a board element into a selection event. The pointer position, in
 * pixels within the element, is divided by the density into a BpOffset. The viewport scales it
 * into a layout delta, which is added to the element's origin in layout space. That point and
 * elementState.element go to selection.onLongPress.
 */
package fm.here.ui.features.room.canvas.layout

import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.input.pointer.PointerInputScope

import fm.here.core.data.Bp
import fm.here.core.data.BpOffset
import fm.here.core.features.board.data.BoardElement
import fm.here.ui.features.board.state.BoardElementState
import fm.here.ui.features.board.state.BoardSelectionState
import fm.here.ui.features.board.state.BoardViewportState
import fm.here.uibase.data.PxDensity

internal fun PointerInputScope.handleLongPress(
    selection: BoardSelectionState,
    elementState: BoardElementState<*>,
    viewport: BoardViewportState,
    element: BoardElement,
    position: Offset
) {
    // The origin comes from the element argument, while the element passed on to onLongPress is
    // read from elementState.
    val origin = viewport.toLayout(element.origin)
    // With density 3, a press at (300, 150) px becomes BpOffset(100, 50) before the viewport maps
    // it.
    val pxDensity = PxDensity(density)

    // Press position relative to the element, mapped into layout coordinates
    selection.onLongPress(
        elementState.element,
        origin + viewport.toLayoutDelta(
            BpOffset(
                Bp(position.x / pxDensity.value),
                Bp(position.y / pxDensity.value)
            )
        )
    )
}
