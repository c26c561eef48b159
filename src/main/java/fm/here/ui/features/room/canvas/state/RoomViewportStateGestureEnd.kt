/*
 * Forwards a gesture's end, with the density, to onGestureEnd.
 */
package fm.here.ui.features.room.canvas.state

import androidx.compose.ui.unit.Density

internal suspend fun RoomViewportState.gestureEndBlock(density: Density) {
    onGestureEnd(density)
}
