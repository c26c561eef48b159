/*
 * Routes detected transform gestures to the viewport's start, move and end handlers, each launched
 * as a child of this scope.
 */
package fm.here.ui.features.room.canvas.state

import androidx.compose.ui.input.pointer.PointerInputScope
import androidx.compose.ui.unit.Density
import fm.here.design.gestures.detectTransformGestures
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.launch

internal suspend fun RoomViewportState.gesturesModifierBlock(
    scope: PointerInputScope,
    density: Density,
) = coroutineScope {
    // UNDISPATCHED runs each handler immediately, in event order, up to its first suspension; with
    // both consumption flags off, already-consumed changes are accepted and none are consumed
    // here.
    scope.detectTransformGestures(
        onGestureStart = {
            launch(start = CoroutineStart.UNDISPATCHED) { gestureStartBlock(it) }
        },
        onGestureEnd = {
            launch(start = CoroutineStart.UNDISPATCHED) { gestureEndBlock(density) }
        },
        onGesture = {
            launch(start = CoroutineStart.UNDISPATCHED) { gestureBlock(it, density) }
        },
        requireUnconsumed = false,
        consumeChanges = false,
    )
}
