package fm.here.ui.features.welcome

/** Sign In with Google should be hidden. */
internal object UnavailableSignInWithGoogleState : SignInWithGoogleState {
  override val currentState = SignInWithGoogleState.State.NotAvailable
  override val isAvailable = false
  override val inProgressOrSucceeded = false

  /**
   * This does nothing because isAvailable is false and the option is never offered.
   */
  override fun signIn() {}
}
