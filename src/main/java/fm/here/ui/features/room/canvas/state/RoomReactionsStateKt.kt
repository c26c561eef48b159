/*
 * Creates the reactions state so the reaction map survives retention through rememberRetained,
 * while the text measurer and the wrapper are only remembered. After recreation, the wrapper is
 * rebuilt around the same reactions with a fresh measurer.
 */
package fm.here.ui.features.room.canvas.state

import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateMapOf
import androidx.compose.runtime.remember
import androidx.compose.ui.text.TextMeasurer
import androidx.compose.ui.text.rememberTextMeasurer
import com.slack.circuit.retained.rememberRetained
import fm.here.ui.features.room.canvas.RoomReaction

@Composable
fun rememberRoomReactionsState(): RoomReactionsState {
  val measurer: TextMeasurer = rememberTextMeasurer()
  val reactionStates = rememberRetained {
    mutableStateMapOf<String, RoomReaction>()
  }
  return remember {
    RoomReactionsState(
      measurer = measurer,
      reactionStates = reactionStates,
    )
  }
}
