package fm.here.ui.features.room.call

import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import com.slack.circuit.runtime.ui.Ui

/**
 * Holds no state; rendering is handed to RoomCallContent unchanged.
 */
object RoomCallUi : Ui<RoomCall.State> {

    @Composable
    override fun Content(state: RoomCall.State, modifier: Modifier) {
        RoomCallContent(state, modifier)
    }
}
