package fm.here.ui.features.room.canvas

import androidx.compose.animation.core.Animatable
import androidx.compose.runtime.Stable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.graphics.Color
import fm.here.core.data.BpOffset

/**
 * Another member's cursor on the canvas: its color and name, and where it is, moving smoothly to
 * each new position.
 */
@Stable
class RoomCursorState(
  color: Color,
  name: String?,
  startPosition: BpOffset,
) {
  var color: Color by mutableStateOf(color)

  var name: String? by mutableStateOf(name)

  private val animatedOrigin = Animatable(startPosition, BpOffset.VectorConverter)

  /** Where the cursor is drawn now. */
  val origin: BpOffset get() = animatedOrigin.value

  suspend fun moveTo(position: BpOffset) {
    animatedOrigin.animateTo(position, CursorOffsetAnimationSpec)
  }
}
