package fm.here.ui.features.groups.remix

import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import com.slack.circuit.runtime.ui.Ui

/**
 * Holds no state; all rendering is passed to MuralRemixContent.
 */
object MuralRemixUi : Ui<MuralRemix.State> {

    @Composable
    override fun Content(state: MuralRemix.State, modifier: Modifier) =
        MuralRemixContent(state, modifier)
}
