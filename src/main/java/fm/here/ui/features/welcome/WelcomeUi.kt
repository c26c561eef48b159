package fm.here.ui.features.welcome

import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import com.slack.circuit.runtime.ui.Ui

/**
 * Stateless object, so one shared instance renders every Welcome state; all layout lives in
 * WelcomeContent.
 */
object WelcomeUi : Ui<Welcome.State> {

  @Composable
  override fun Content(state: Welcome.State, modifier: Modifier) {
    WelcomeContent(state, modifier)
  }
}
