package fm.here.ui.features.groups.settings

import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import com.slack.circuit.runtime.ui.Ui

/**
 * Holds no state of its own; rendering is delegated to GroupMembersContent.
 */
object GroupMembersUi : Ui<GroupMembers.State> {
    @Composable
    override fun Content(state: GroupMembers.State, modifier: Modifier) {
        GroupMembersContent(state, modifier)
    }
}
