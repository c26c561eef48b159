package fm.here.ui.features.room.feed

import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import com.slack.circuit.runtime.ui.Ui

/**
 * Stateless Circuit UI; all rendering is delegated to RoomFeedContent with the state.
 */
internal object RoomFeedUi : Ui<RoomFeed.State> {
    @Composable
    override fun Content(state: RoomFeed.State, modifier: Modifier) {
        RoomFeedContent(state, modifier)
    }
}
