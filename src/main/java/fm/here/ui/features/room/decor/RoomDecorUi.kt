package fm.here.ui.features.room.decor

import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import com.slack.circuit.runtime.ui.Ui

object RoomDecorUi : Ui<RoomDecor.State> {
    @Composable
    override fun Content(
        state: RoomDecor.State,
        modifier: Modifier
    ) {
        // Only adapts the Circuit Ui interface; all rendering lives in RoomDecorContent.
        RoomDecorContent(
            state = state,
            modifier = modifier
        )
    }
}
