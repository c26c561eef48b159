/*
 * Turns a tap inside a board element into a selection event. The pixel position is divided by the
 * density into a BpOffset, scaled by the viewport into a layout delta and added to the element's
 * layout origin. The resulting point goes to selection.onTap together with elementState.element.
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

internal fun PointerInputScope.handleTap(
    selection: BoardSelectionState,
    elementState: BoardElementState<*>,
    viewport: BoardViewportState,
    element: BoardElement,
    position: Offset
) {
    // The origin is taken from the element argument, while onTap receives elementState.element.
    val origin = viewport.toLayout(element.origin)
    // At density 2, a tap at (40, 20) px becomes BpOffset(20, 10).
    val pxDensity = PxDensity(density)

    // Tap position relative to the element, mapped into layout coordinates
    selection.onTap(
        elementState.element,
        origin + viewport.toLayoutDelta(
            BpOffset(
                Bp(position.x / pxDensity.value),
                Bp(position.y / pxDensity.value)
            )
        )
    )
}
