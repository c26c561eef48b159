package fm.here.ui.features.groups

import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier

import com.slack.circuit.runtime.ui.Ui

/**
 * Holds no state of its own. All rendering is delegated to CreateGroupContent.
 */
internal object CreateGroupUi : Ui<CreateGroup.State> {
  @Composable
  override fun Content(state: CreateGroup.State, modifier: Modifier) {
    CreateGroupContent(state, modifier)
  }
}
