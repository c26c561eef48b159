/*
 * Circuit Ui for EditGroupName.State that draws nothing itself: it hands the state and modifier
 * unchanged to EditGroupNameContent.
 */
package fm.here.ui.features.groups

import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import com.slack.circuit.runtime.ui.Ui

internal object EditGroupNameUi : Ui<EditGroupName.State> {
    @Composable
    override fun Content(state: EditGroupName.State, modifier: Modifier) {
        EditGroupNameContent(state = state, modifier = modifier)
    }
}
