package fm.here.ui.features.room.focused.artboard

import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import com.slack.circuit.runtime.ui.Ui

/**
 * Circuit Ui for FocusedArtboard.State that hands rendering to FocusedArtboardContent.
 */
object FocusedArtboardUi : Ui<FocusedArtboard.State> {
    @Composable override fun Content(
        state: FocusedArtboard.State,
        modifier: Modifier,
    ) = FocusedArtboardContent(state, modifier)
}
