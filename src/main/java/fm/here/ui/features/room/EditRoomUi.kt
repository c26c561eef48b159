package fm.here.ui.features.room

import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import com.slack.circuit.runtime.ui.Ui

/**
 * Stateless: renders only what the presenter's State holds, via EditRoomContent.
 */
object EditRoomUi : Ui<EditRoom.State> {
    @Composable
    override fun Content(
        state: EditRoom.State,
        modifier: Modifier,
    ) {
        EditRoomContent(
            state = state,
            modifier = modifier,
        )
    }
}
