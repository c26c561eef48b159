/*
 * Turns drag gestures into hand positions: each drag event's pointer position, divided by the
 * pixel density, becomes a BpOffset handed to the hand state's update.
 */
package fm.here.ui.features.room.canvas

import androidx.compose.foundation.gestures.detectDragGestures
import androidx.compose.runtime.MutableState
import androidx.compose.ui.input.pointer.PointerInputEventHandler
import androidx.compose.ui.input.pointer.PointerInputScope
import fm.here.core.data.Bp
import fm.here.core.data.BpOffset

private class HandDragPointerInput(
  private val pxDensity: Float,
  private val handState: MutableState<RoomHeadHandState?>,
) : PointerInputEventHandler {
  override suspend fun PointerInputScope.invoke() {
    // handState must hold a value for the whole drag, since it is read on every move and a null
    // throws; for example, x 300 px at density 3 gives Bp 100.
    detectDragGestures(
      onDrag = { change, dragAmount ->
        // Convert the pointer position from pixels to Bp units
        handState.value!!.update(
          BpOffset(
            Bp(change.position.x / pxDensity),
            Bp(change.position.y / pxDensity),
          ),
        )
      },
    )
  }
}
