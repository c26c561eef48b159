package fm.here.ui.features.lobby

import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import com.slack.circuit.runtime.ui.Ui

object LobbyUi : Ui<Lobby.State> {
    @Composable
    override fun Content(
        state: Lobby.State,
        modifier: Modifier,
    ) {
        // Rendering is delegated entirely; the modifier is passed through unchanged.
        LobbyContent(state, modifier)
    }
}
