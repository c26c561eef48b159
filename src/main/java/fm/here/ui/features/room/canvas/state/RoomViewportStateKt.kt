/*
 * Restores the room viewport through its Saver, or creates a new one. It then applies the current
 * default viewport and borders on every recomposition, so changed bounds reach a restored state.
 */
package fm.here.ui.features.room.canvas.state

import androidx.compose.runtime.Composable
import androidx.compose.runtime.saveable.rememberSaveable
import fm.here.core.data.BpRect
import fm.here.ui.features.board.state.BoardViewportState

@Composable
fun rememberRoomViewportState(
  defaultViewport: BpRect?,
  borders: BpRect?,
): BoardViewportState {
  val state = rememberSaveable(saver = RoomViewportState.Saver()) {
    RoomViewportState()
  }
  state.update(defaultViewport, borders)
  return state
}
