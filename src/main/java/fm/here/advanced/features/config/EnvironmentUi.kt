package fm.here.advanced.features.config

import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import com.slack.circuit.runtime.ui.Ui

/**
 * Stateless, so one object serves every use; drawing is left to EnvironmentContent.
 */
object EnvironmentUi : Ui<Environment.State> {
  @Composable
  override fun Content(state: Environment.State, modifier: Modifier) {
    EnvironmentContent(state, modifier)
  }
}
