package fm.here.ui.features.groups.settings

import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import com.slack.circuit.runtime.ui.Ui

/**
 * A stateless singleton: everything it renders arrives through State.
 */
object GroupSettingsUi : Ui<GroupSettings.State> {
    @Composable
    override fun Content(state: GroupSettings.State, modifier: Modifier) {
        GroupContent(state = state, modifier = modifier)
    }
}
