/*
 * Circuit UI binding that passes GroupBouncer state to the composable layout.
 */
package fm.here.ui.features.groups

import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import com.slack.circuit.runtime.ui.Ui

public object GroupBouncerUi : Ui<GroupBouncer.State> {
  @Composable
  override fun Content(state: GroupBouncer.State, modifier: Modifier) {
    // The caller's modifier is passed through unchanged.
    GroupBouncerContent(state, modifier)
  }
}
