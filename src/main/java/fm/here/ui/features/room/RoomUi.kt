package fm.here.ui.features.room

import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import com.slack.circuit.runtime.ui.Ui

/**
 * Stateless renderer that hands the whole Room.State to RoomContent.
 */
internal data object RoomUi : Ui<Room.State> {
    @Composable
    override fun Content(
        state: Room.State,
        modifier: Modifier,
    ) = RoomContent(
        state = state,
        modifier = modifier,
    )
}
