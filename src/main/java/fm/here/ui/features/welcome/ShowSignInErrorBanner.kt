/*
 * Picks one banner message for the error held in the sign-in state and shows it. The caller
 * resolves every message string first and passes it in, so this function only chooses among them.
 * Sign-in failures choose from four messages using two flags, and link-sending failures use the
 * auth error's own message when it is Unsupported.
 */
package fm.here.ui.features.welcome

import fm.here.core.features.auth.data.AuthError
import fm.here.core.features.auth.data.isUnusualActivity
import fm.here.design.components.BannerState

suspend fun showSignInErrorBanner(
    state: SignInWithEmail.State,
    banner: BannerState,
    failedToGetSignInMethods: String,
    failedToSignUpUnusualActivityMessage: String,
    failedToSignInUnusualActivityMessage: String,
    failedToSignUpMessage: String,
    failedToSignInMessage: String,
    failedToSendSignInLink: String,
) {
    // A null error, or any error type not listed here, shows no banner.
    when (val error = state.error) {
        is SignInWithEmail.State.Error.FailedToGetSignInMethods ->
            banner.show(failedToGetSignInMethods)
        is SignInWithEmail.State.Error.FailedToSignIn -> {
            val isUnusualActivity = error.authError.isUnusualActivity()
            // Unusual activity is checked first. A sign-up flagged as unusual activity therefore
            // gets the sign-up unusual-activity message, not the plain sign-up one.
            val message = when {
                isUnusualActivity && error.isSignUp -> failedToSignUpUnusualActivityMessage
                isUnusualActivity -> failedToSignInUnusualActivityMessage
                error.isSignUp -> failedToSignUpMessage
                else -> failedToSignInMessage
            }
            banner.show(message)
        }
        is SignInWithEmail.State.Error.FailedToSendSignInLink -> {
            when (val authError = error.authError) {
                is AuthError.Unsupported ->
                    banner.show(authError.message)
                else ->
                    banner.show(failedToSendSignInLink)
            }
        }
        else -> Unit
    }
}
