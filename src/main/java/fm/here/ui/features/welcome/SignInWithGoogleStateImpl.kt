/*
 * Runs a Google sign-in as Compose-observable state. It asks the Identity SignInClient for a
 * sign-in PendingIntent and launches it through an activity-result launcher assigned from outside.
 * The result is turned into a final State after the ID token is exchanged through AuthManager. If
 * building that intent fails and both a legacy launcher and a GoogleSignInClient are present, it
 * launches the older GoogleSignIn flow instead. Every state change goes through one
 * mutableStateOf, from which the availability and progress flags are derived.
 */
package fm.here.ui.features.welcome

import android.app.Activity
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.activity.result.ActivityResult
import androidx.activity.result.IntentSenderRequest
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import com.google.android.gms.auth.api.identity.GetSignInIntentRequest
import com.google.android.gms.auth.api.identity.SignInClient
import com.google.android.gms.auth.api.signin.GoogleSignIn
import com.google.android.gms.auth.api.signin.GoogleSignInClient
import com.google.android.gms.common.ConnectionResult
import com.google.android.gms.common.GoogleApiAvailability
import fm.here.base.data.ResultOrError
import fm.here.core.analytics.Analytics
import fm.here.core.analytics.Analytics.SignInMethod
import fm.here.core.config.EnvironmentConfig
import fm.here.core.features.auth.AuthManager
import fm.here.core.features.auth.data.AuthError
import fm.here.core.features.auth.data.toAuthError
import fm.here.ui.features.welcome.SignInWithGoogleState.State
import java.util.concurrent.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.TimeoutCancellationException
import kotlinx.coroutines.launch
import kotlinx.coroutines.tasks.await
import timber.log.Timber

internal class SignInWithGoogleStateImpl(
    private val analytics: Analytics,
    private val authManager: AuthManager,
    context: Context,
    private val coroutineScope: CoroutineScope,
    private val environmentConfig: EnvironmentConfig,
    private val legacyClient: GoogleSignInClient?,
    private val signInWithGoogleClient: SignInClient,
) : SignInWithGoogleState {
    /**
     * Failures from building the new-style intent. signIn maps CaughtException to Failed and
     * ConfigNotSupported to a state carrying the environment's display name. Extending
     * RuntimeException lets it travel as a Throwable, and makeSignInWithGoogleIntent passes it
     * through unchanged.
     */
    private sealed class MakeIntentError : RuntimeException() {
        data object CaughtException : MakeIntentError()
        data class ConfigNotSupported(val displayName: String) : MakeIntentError()
    }

    /**
     * Set by the hosting UI. When it is null, signIn throws IllegalStateException inside its
     * launched coroutine before any state change.
     */
    var launcher: ManagedActivityResultLauncher<IntentSenderRequest, ActivityResult>? = null
    /**
     * Optional. The fallback runs only when both this and legacyClient are non-null at the moment
     * intent building fails.
     */
    var legacyLauncher: ManagedActivityResultLauncher<Intent, ActivityResult>? = null

    /**
     * Play services availability is checked once, at construction. NotAvailable then stays for
     * this instance, because signIn rejects it before any state is written.
     */
    private val initialState =
        if (GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(context) == ConnectionResult.SUCCESS) {
            State.NotStarted
        } else {
            State.NotAvailable
        }
    private val currentStateHolder = mutableStateOf<State>(initialState)
    override val currentState: State
        get() = currentStateHolder.value
    private fun setCurrentState(state: State) {
        currentStateHolder.value = state
    }
    /**
     * Both flags read currentStateHolder through currentState, so readers recompose only when the
     * boolean value actually flips.
     */
    override val isAvailable: Boolean by derivedStateOf { currentState != State.NotAvailable }
    override val inProgressOrSucceeded: Boolean by derivedStateOf {
        currentState == State.InProgress || currentState is State.Complete.Succeeded
    }

    /**
     * Must be wired as the callback of launcher. The state stays InProgress until the handler
     * returns, then it is written once with the final State.
     */
    fun onActivityResult(it: ActivityResult) {
        coroutineScope.launch { setCurrentState(handleSignInWithGoogleResult(it.resultCode, it.data)) }
    }

    fun onLegacyActivityResult(it: ActivityResult) {
        coroutineScope.launch { setCurrentState(handleLegacySignInWithGoogleResult(it.resultCode, it.data)) }
    }

    override fun signIn() {
        coroutineScope.launch {
            val launcher = checkNotNull(launcher) { "Signing in from the background isn't supported" }
            // Both checks run before InProgress is set, so a second call during a sign-in throws
            // instead of launching twice.
            check(currentState != State.NotAvailable)
            check(currentState != State.InProgress)
            setCurrentState(State.InProgress)

            // On success the state deliberately stays InProgress; only the activity-result
            // callbacks move it to a Complete state.
            val intent = makeSignInWithGoogleIntent()
            when (val error = intent.error) {
                null -> {
                    val intent = intent.result!!
                    val intentSenderRequest = IntentSenderRequest.Builder(intent.intentSender).build()
                    launcher.launch(intentSenderRequest)
                }
                else -> {
                    // Local copies of the mutable properties let the null checks below smart-cast
                    // them.
                    val legacyLauncher = legacyLauncher
                    val legacyClient = legacyClient
                    // Fall back to the legacy Google sign-in flow when it is set up
                    if (legacyLauncher != null && legacyClient != null) {
                        val legacyIntent = legacyClient.signInIntent
                        legacyLauncher.launch(legacyIntent)
                    } else {
                        // With no legacy path, the error becomes a final state right away. No
                        // activity is launched, so no result callback will follow.
                        val newState = when (error) {
                            is MakeIntentError.CaughtException -> State.Complete.Failed(error.toAuthError())
                            is MakeIntentError.ConfigNotSupported -> State.Complete.ConfigNotSupported(error.displayName)
                        }
                        setCurrentState(newState)
                    }
                }
            }
        }
    }

    /**
     * A null googleServerClientId returns ConfigNotSupported without calling Play services. For
     * example, an environment without the id yields ConfigNotSupported(displayName).
     */
    private suspend fun makeSignInWithGoogleIntent(): ResultOrError<PendingIntent, MakeIntentError> {
        val clientId = environmentConfig.googleServerClientId
            ?: return ResultOrError.failure(MakeIntentError.ConfigNotSupported(environmentConfig.displayName))
        val request = GetSignInIntentRequest.builder().setServerClientId(clientId).build()
        // Timeouts count as failures; any other cancellation is propagated
        val result = try {
            Result.success(signInWithGoogleClient.getSignInIntent(request).await())
        } catch (e: TimeoutCancellationException) {
            Result.failure(e)
        } catch (e: CancellationException) {
            throw e
        } catch (e: Throwable) {
            Result.failure(e)
        }
        val error = result.exceptionOrNull()
        return if (error != null) {
            ResultOrError.failure(
                if (error is MakeIntentError) {
                    error
                } else {
                    log.e("Failed to getSignInIntent: ${error.message}")
                    analytics.signInFailed(SignInMethod.GOOGLE, null, error.toAuthError().message)
                    MakeIntentError.CaughtException
                }
            )
        } else {
            ResultOrError.success(result.getOrThrow())
        }
    }

    /**
     * Handles results of the new flow. OK exchanges the token, CANCELED reports a cancellation,
     * and any other code is an unexpected failure with no analytics event.
     */
    private suspend fun handleSignInWithGoogleResult(resultCode: Int, data: Intent?): State {
        val signInResult = when (resultCode) {
            Activity.RESULT_OK -> {
                val tokenResult = try {
                    val signInCredential = signInWithGoogleClient.getSignInCredentialFromIntent(data)
                    // When the credential has no ID token, the !! throws NullPointerException. The
                    // Throwable clause turns that into a Failed state.
                    Result.success(signInCredential.googleIdToken!!)
                } catch (e: TimeoutCancellationException) {
                    Result.failure(e)
                } catch (e: CancellationException) {
                    throw e
                } catch (e: Throwable) {
                    Result.failure(e)
                }
                // The return inside getOrElse leaves the whole function, so a token failure skips
                // the AuthManager call.
                val token = tokenResult.getOrElse {
                    log.e("Failed to get Google sign in token: ${it.message}")
                    val error = it.toAuthError()
                    analytics.signInFailed(SignInMethod.GOOGLE, null, error.message)
                    return State.Complete.Failed(error)
                }

                // The outcome of this call is checked below. Its error is reported with the same
                // failure analytics event.
                authManager.signInWithGoogle(token)
            }
            // Cancellation is reported as a separate analytics event, not as a sign-in failure.
            Activity.RESULT_CANCELED -> {
                log.i("User tapped away from Google sign in")
                analytics.signInCanceled(SignInMethod.GOOGLE)
                return State.Complete.Canceled
            }
            else -> {
                val error = AuthError.Unexpected("Unhandled Activity result: $resultCode")
                log.e(error.message)
                return State.Complete.Failed(error)
            }
        }
        val error = signInResult.error
        if (error != null) {
            analytics.signInFailed(SignInMethod.GOOGLE, null, error.message)
            return State.Complete.Failed(error)
        }
        // Asserts that a success carries a result. The handler passes false here and true in the
        // legacy handler.
        signInResult.result!!
        return State.Complete.Succeeded(false)
    }

    /**
     * Mirrors the handler above, but reads the account from the GoogleSignIn task and reports
     * under GOOGLE_LEGACY. A missing idToken likewise becomes a Failed state through the !!.
     */
    private suspend fun handleLegacySignInWithGoogleResult(resultCode: Int, data: Intent?): State {
        val signInResult = when (resultCode) {
            Activity.RESULT_OK -> {
                val tokenResult = try {
                    Result.success(GoogleSignIn.getSignedInAccountFromIntent(data).await().idToken!!)
                } catch (e: TimeoutCancellationException) {
                    Result.failure(e)
                } catch (e: CancellationException) {
                    throw e
                } catch (e: Throwable) {
                    Result.failure(e)
                }
                val token = tokenResult.getOrElse {
                    log.e("Failed to get Google sign in token: ${it.message}")
                    val error = it.toAuthError()
                    analytics.signInFailed(SignInMethod.GOOGLE_LEGACY, null, error.message)
                    return State.Complete.Failed(error)
                }
                authManager.signInWithGoogle(token)
            }
            Activity.RESULT_CANCELED -> {
                log.i("User tapped away from Google sign in")
                analytics.signInCanceled(SignInMethod.GOOGLE_LEGACY)
                return State.Complete.Canceled
            }
            else -> {
                val error = AuthError.Unexpected("Unhandled Activity result: $resultCode")
                log.e(error.message)
                return State.Complete.Failed(error)
            }
        }
        val error = signInResult.error
        if (error != null) {
            analytics.signInFailed(SignInMethod.GOOGLE_LEGACY, null, error.message)
            return State.Complete.Failed(error)
        }
        signInResult.result!!
        // true marks a success that came from the legacy flow.
        return State.Complete.Succeeded(true)
    }

    companion object {
        /**
         * A getter rather than a stored value, because a Timber tag applies only to the next log
         * call. Each access sets the tag again.
         */
        private val log: Timber.Tree
            get() = Timber.tag("SignInWithGoogle")
    }
}
