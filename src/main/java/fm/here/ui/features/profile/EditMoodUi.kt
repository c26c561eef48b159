package fm.here.ui.features.profile

import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier

import com.slack.circuit.runtime.ui.Ui

/**
 * Stateless; all rendering is delegated to EditMoodContent.
 */
object EditMoodUi : Ui<EditMood.State> {
    @Composable
    override fun Content(state: EditMood.State, modifier: Modifier) {
        EditMoodContent(state, modifier)
    }
}
