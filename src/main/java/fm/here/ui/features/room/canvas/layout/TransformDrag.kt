/*
 * Applies one drag step on a corner of a board element. The drag amount in pixels is divided by
 * the density into a BpOffset, which goes with the element state and corner to
 * elementsState.transform.
 */
package fm.here.ui.features.room.canvas.layout

import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.input.pointer.PointerInputScope

import fm.here.core.data.Bp
import fm.here.core.data.BpOffset
import fm.here.ui.features.board.state.BoardElementState
import fm.here.ui.features.board.state.BoardElementsState
import fm.here.ui.features.board.state.Corner
import fm.here.uibase.data.PxDensity

internal suspend fun PointerInputScope.transformDrag(
    elementsState: BoardElementsState,
    elementState: BoardElementState<*>,
    corner: Corner,
    dragAmount: Offset
) {
    // Convert the drag distance from pixels into board points
    val pxDensity = PxDensity(density)
    // At density 2, a drag of (10, -4) px gives a delta of (5, -2) Bp.
    val delta = BpOffset(
        Bp(dragAmount.x / pxDensity.value),
        Bp(dragAmount.y / pxDensity.value)
    )

    elementsState.transform(elementState, corner, delta)
}
