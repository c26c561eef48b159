/*
 * Runs animateCenterOnInner inside a coroutine scope, which suspends until every child launched in
 * that scope completes.
 */
package fm.here.ui.features.room.canvas.state

import fm.here.core.data.BpOffset
import fm.here.core.data.BpRect
import kotlinx.coroutines.coroutineScope

internal suspend fun RoomViewportState.animateCenterOnBlock(
    initialBounds: BpRect,
    center: BpOffset,
) = coroutineScope {
    animateCenterOnInner(initialBounds, center)
}
