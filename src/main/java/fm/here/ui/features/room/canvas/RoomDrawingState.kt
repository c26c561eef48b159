/*
 * Holds a room drawing's colour and its points as snapshot state, so Compose readers recompose
 * when either changes.
 */
package fm.here.ui.features.room.canvas

import androidx.compose.runtime.Stable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.ui.graphics.Color
import fm.here.core.data.BpOffset

@Stable
class RoomDrawingState(
  color: Color = Color.Unspecified,
) {
  var color: Color by mutableStateOf(color)
    internal set

  /**
   * Starts empty and is never reassigned; points are added to this same list.
   */
  val positions: SnapshotStateList<BpOffset> = mutableStateListOf()
}
