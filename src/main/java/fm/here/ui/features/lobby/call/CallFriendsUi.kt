package fm.here.ui.features.lobby.call

import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import com.slack.circuit.runtime.ui.Ui

/**
 * Holds no state, so one shared instance renders every CallFriends screen.
 */
object CallFriendsUi : Ui<CallFriends.State> {
    @Composable
    override fun Content(state: CallFriends.State, modifier: Modifier) {
        CallFriendsContent(state, modifier)
    }
}
