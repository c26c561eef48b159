package fm.here.ui.features.room.canvas.state

import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.runtime.mutableStateMapOf
import com.slack.circuit.retained.rememberRetained
import fm.here.base.data.UserId
import fm.here.core.features.room.data.RoomUser
import fm.here.ui.features.board.state.BoardElementsState
import fm.here.ui.features.board.state.BoardViewportState
import fm.here.ui.features.room.Room
import kotlinx.collections.immutable.PersistentMap

@Composable
fun rememberHeadHandsState(
  elements: BoardElementsState,
  send: (Room.Event) -> Unit,
  present: PersistentMap<UserId, RoomUser>,
  viewport: BoardViewportState,
  userId: UserId,
): RoomHeadHandsState {
  // Retained so head and hand states outlive recreation of this composable.
  val headHandStates = rememberRetained { mutableStateMapOf<String, HeadHandState>() }
  // Built once without keys, so later elements, send, viewport and userId are ignored; only
  // present reaches it, through update on every recomposition.
  return remember {
    RoomHeadHandsState(elements, headHandStates, send, present, viewport, userId)
  }.apply { update(present) }
}
