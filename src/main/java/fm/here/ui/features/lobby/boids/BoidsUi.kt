package fm.here.ui.features.lobby.boids

import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import com.slack.circuit.runtime.ui.Ui

object BoidsUi : Ui<Boids.State> {
    @Composable
    override fun Content(
        state: Boids.State,
        modifier: Modifier,
    ) {
        // All rendering lives in BoidsContent; this only adapts Circuit's Ui.
        BoidsContent(
            state = state,
            modifier = modifier,
        )
    }
}
