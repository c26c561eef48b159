package fm.here.ui.features.lobby.message

import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import com.slack.circuit.runtime.ui.Ui
import fm.here.ui.features.lobby.message.MessageFriends.State

/**
 * Holds no state; every composition renders through MessageFriendsContent with the given state and
 * modifier.
 */
public object MessageFriendsUi : Ui<State> {
  @Composable override fun Content(state: State, modifier: Modifier) {
    MessageFriendsContent(state, modifier)
  }
}
