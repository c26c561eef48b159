/*
 * Defines the Welcome screen's Circuit contract: the events the UI can raise and the state it
 * renders. The state's send function carries those events back to the presenter.
 */
package fm.here.ui.features.welcome

import androidx.compose.runtime.Stable
import com.slack.circuit.runtime.CircuitUiEvent
import com.slack.circuit.runtime.CircuitUiState

object Welcome {
  sealed interface Event : CircuitUiEvent {
    data class SignedInWithGoogle(val isLegacy: Boolean) : Event
    data object SignInWithPhone : Event
    data object SignInWithEmail : Event
    data object OnAdvancedEnvironmentClick : Event
  }

  @Stable
  data class State(
    val environmentName: String?,
    val signInWithGoogleState: SignInWithGoogleState,
    val accountAccessAvailable: Boolean = true,
    val showEnvironmentPicker: Boolean = true,
    val send: (Event) -> Unit
  ) : CircuitUiState {
    companion object {
      /**
       * EMPTY uses a fake Google sign-in state and a send that ignores every event.
       */
      val EMPTY = State(
          null,
          FakeSignInWithGoogleState(),
          send = {}
      )
    }
  }
}
