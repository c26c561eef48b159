package fm.here.ui.features.createroom

import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import com.slack.circuit.runtime.ui.Ui
import fm.here.ui.features.createroom.PickFriends.State

/**
 * Holds no state of its own, so one object can render every screen instance.
 */
object PickFriendsUi : Ui<State> {
    @Composable
    override fun Content(state: State, modifier: Modifier) {
        PickFriendsContent(
            state = state,
            modifier = modifier,
        )
    }
}
