package fm.here.ui.features.room.settings

import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import com.slack.circuit.runtime.ui.Ui

/**
 * Stateless Circuit Ui that renders nothing itself and passes state and modifier to
 * RoomSettingsContent.
 */
object RoomSettingsUi : Ui<RoomSettings.State> {

  @Composable
  override fun Content(
    state: RoomSettings.State,
    modifier: Modifier
  ) {
    RoomSettingsContent(
      state = state,
      modifier = modifier
    )
  }
}
