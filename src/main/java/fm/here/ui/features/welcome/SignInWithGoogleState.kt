/*
 * Declares a Google sign-in control that the UI reads for its current stage and availability and
 * starts through signIn, modelled as a sealed State hierarchy.
 */
package fm.here.ui.features.welcome

import fm.here.core.features.auth.data.AuthError

interface SignInWithGoogleState {
  val currentState: State
  val inProgressOrSucceeded: Boolean
  val isAvailable: Boolean
  fun signIn()

  sealed interface State {
    data object NotAvailable : State
    data object NotStarted : State
    data object InProgress : State
    // Groups the four end outcomes, so an exhaustive when over Complete needs four branches.
    sealed interface Complete : State {
      data class Succeeded(val isLegacy: Boolean) : Complete
      data object Canceled : Complete
      data class Failed(val authError: AuthError) : Complete
      /** Sign-in configuration that is not supported, identified by its display name. */
      data class ConfigNotSupported(val displayName: String) : Complete
    }
  }
}
