/*
 * Forwards the pointer change that starts a gesture to onGestureStart.
 */
package fm.here.ui.features.room.canvas.state

import androidx.compose.ui.input.pointer.PointerInputChange

internal suspend fun RoomViewportState.gestureStartBlock(change: PointerInputChange) {
    onGestureStart(change)
}
