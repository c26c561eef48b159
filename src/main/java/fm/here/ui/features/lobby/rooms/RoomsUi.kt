package fm.here.ui.features.lobby.rooms

import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import com.slack.circuit.runtime.ui.Ui

/**
 * Holds no state, so one instance serves every RoomsScreen.
 */
public object RoomsUi : Ui<Rooms.State> {
  @Composable
  override fun Content(state: Rooms.State, modifier: Modifier) {
    RoomsContent(state, modifier)
  }
}
