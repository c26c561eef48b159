/*
 * Turns every tap on the canvas into a Room.Event.OnCanvasTap passed to the supplied send
 * callback.
 */
package fm.here.ui.features.room.canvas.layout

import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.input.pointer.PointerInputEventHandler
import androidx.compose.ui.input.pointer.PointerInputScope
import fm.here.ui.features.room.Room

internal class CanvasTapHandler(
  private val send: (Room.Event) -> Unit,
) : PointerInputEventHandler {
  /**
   * Only onTap is given, so the tap Offset is dropped and the event carries no position.
   */
  override suspend fun PointerInputScope.invoke() =
    detectTapGestures(
      onTap = { _: Offset ->
        send(Room.Event.OnCanvasTap)
      },
    )
}
