/*
 * Moves or resizes one element to new bounds; on a pure move each pinned element is sent to the
 * same top-left origin, with every animation running in parallel.
 */
package fm.here.ui.features.board.state

import fm.here.core.data.BpOffset
import fm.here.core.data.BpRect
import fm.here.core.data.BpSize
import kotlinx.coroutines.CoroutineStart.UNDISPATCHED
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.launch

private suspend inline fun moveElementsAndPinned(
    elementsState: BoardElementsState,
    elementState: BoardElementState<*>,
    sizeDiff: BpSize,
    bounds: BpRect,
) = coroutineScope {
    // The undispatched start begins the move at once, and the scope returns only after all
    // animations finish.
    launch(start = UNDISPATCHED) { elementState.moveTo(bounds, true) }

    // Pinned elements only follow a pure move, not a resize
    if (sizeDiff == BpSize.Zero) {
        val origin = BpOffset(bounds.left, bounds.top)
        for (pinned in elementsState.getPinned(elementState)) {
            launch(start = UNDISPATCHED) { pinned.movePinned(origin) }
        }
    }
}
