package fm.here.ui.features.friends

import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import com.slack.circuit.runtime.ui.Ui

/**
 * Holds no state; one instance serves every screen of this type.
 */
object FriendRequestsUi : Ui<FriendRequests.State> {
  @Composable
  override fun Content(state: FriendRequests.State, modifier: Modifier) {
    FriendRequestsContent(state = state, modifier = modifier)
  }
}
