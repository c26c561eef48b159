package fm.here.ui.features.welcome

import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import com.slack.circuit.runtime.ui.Ui

/**
 * Stateless UI for the phone sign-in screen. Rendering is handed to SignInWithPhoneContent.
 */
object SignInWithPhoneUi : Ui<SignInWithPhone.State> {
  @Composable
  override fun Content(state: SignInWithPhone.State, modifier: Modifier) {
    SignInWithPhoneContent(state, modifier)
  }
}
