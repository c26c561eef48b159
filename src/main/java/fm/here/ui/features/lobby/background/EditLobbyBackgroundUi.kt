package fm.here.ui.features.lobby.background

import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import com.slack.circuit.runtime.ui.Ui

/**
 * Holds no state, so one instance serves every sheet and renders only the presenter's state.
 */
object EditLobbyBackgroundUi : Ui<EditLobbyBackground.State> {

    @Composable
    override fun Content(state: EditLobbyBackground.State, modifier: Modifier) {
        EditLobbyBackgroundContent(state = state, modifier = modifier)
    }
}
