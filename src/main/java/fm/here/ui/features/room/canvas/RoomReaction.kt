package fm.here.ui.features.room.canvas

import androidx.compose.ui.graphics.painter.Painter
import fm.here.core.data.BpOffset

interface RoomReaction {
  val id: String
  val offset: BpOffset
  val reaction: Painter
  val rotation: Int
  val scale: Float
  val alpha: Float
  val translate: BpOffset
  /**
   * Suspending, so it must be called from a coroutine.
   */
  suspend fun animate()
}
