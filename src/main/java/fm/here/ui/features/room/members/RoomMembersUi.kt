package fm.here.ui.features.room.members

import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import com.slack.circuit.runtime.ui.Ui

public object RoomMembersUi : Ui<RoomMembers.State> {
  @Composable
  override fun Content(
    state: RoomMembers.State,
    modifier: Modifier,
  ) {
    // All rendering is handed to RoomMembersContent with the same state and modifier.
    RoomMembersContent(state = state, modifier = modifier)
  }
}
