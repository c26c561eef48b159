package fm.here.ui.features.profile

import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import com.slack.circuit.runtime.ui.Ui

/**
 * Stateless object that hands all rendering to ProfileContent with the given state.
 */
object ProfileUi : Ui<Profile.State> {
  @Composable
  override fun Content(
    state: Profile.State,
    modifier: Modifier
  ) {
    ProfileContent(
      state = state,
      modifier = modifier
    )
  }
}
