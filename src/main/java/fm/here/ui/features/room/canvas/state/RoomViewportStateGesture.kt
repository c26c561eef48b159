/*
 * Forwards one transform-gesture event, with the density, to the viewport's onGesture handler.
 */
package fm.here.ui.features.room.canvas.state

import androidx.compose.ui.unit.Density
import fm.here.design.gestures.GestureEvent

internal suspend fun RoomViewportState.gestureBlock(event: GestureEvent, density: Density) {
    onGesture(event, density)
}
