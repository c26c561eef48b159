package fm.here.ui.features.createroom

import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier

import com.slack.circuit.runtime.ui.Ui

/**
 * Stateless object that passes state and modifier unchanged to FinalizeNewRoomContent.
 */
object FinalizeNewRoomUi : Ui<FinalizeNewRoom.State> {
    @Composable
    override fun Content(state: FinalizeNewRoom.State, modifier: Modifier) {
        FinalizeNewRoomContent(state, modifier)
    }
}
