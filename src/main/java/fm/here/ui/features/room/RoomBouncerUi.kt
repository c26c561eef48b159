package fm.here.ui.features.room

import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import com.slack.circuit.runtime.ui.Ui

/**
 * Stateless object; the module returns this same instance every time.
 */
object RoomBouncerUi : Ui<RoomBouncer.State> {

  @Composable
  override fun Content(state: RoomBouncer.State, modifier: Modifier) {
    RoomBouncerContent(state, modifier)
  }
}
