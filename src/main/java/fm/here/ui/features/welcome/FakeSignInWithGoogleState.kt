/*
 * An inert SignInWithGoogleState whose three properties come from constructor arguments and whose
 * signIn does nothing.
 */
package fm.here.ui.features.welcome

class FakeSignInWithGoogleState(
    override val currentState: SignInWithGoogleState.State = SignInWithGoogleState.State.NotStarted,
    override val inProgressOrSucceeded: Boolean = false,
    override val isAvailable: Boolean = true,
) : SignInWithGoogleState {
    override fun signIn() = Unit
}
