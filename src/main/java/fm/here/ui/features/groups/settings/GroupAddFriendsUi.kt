package fm.here.ui.features.groups.settings

import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import com.slack.circuit.runtime.ui.Ui

object GroupAddFriendsUi : Ui<GroupAddFriends.State> {
    @Composable
    override fun Content(state: GroupAddFriends.State, modifier: Modifier) {
        // Rendering is handed to the shared pick-friends content; this object keeps no state.
        GroupPickFriendsContent(state = state, modifier = modifier)
    }
}
