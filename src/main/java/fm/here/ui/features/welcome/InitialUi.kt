/*
 * Draws nothing for InitialScreen, because all the work happens in the presenter's navigation
 * effect.
 */
package fm.here.ui.features.welcome

import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import com.slack.circuit.runtime.ui.Ui

object InitialUi : Ui<InitialScreen.State> {
    @Composable
    override fun Content(
        state: InitialScreen.State,
        modifier: Modifier
    ) {
    }
}
