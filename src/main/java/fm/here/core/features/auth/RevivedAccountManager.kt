/*
 * Drives a sign-in flow over a LocalAccountService and publishes every change as one State value
 * through the read-only state flow. Each public action checks its input and then calls perform,
 * which marks the state busy, launches the service call on the given scope and turns a failure
 * into a message. A successful login, signup or restore shows the Account screen. Session issues
 * from the service reset the screen to a message, and resetIdentifier carries the identifier from
 * requestReset into confirmReset.
 */
package fm.here.core.features.auth

import fm.here.api.features.auth.service.LocalAccount
import fm.here.api.features.auth.service.LocalAccountService
import fm.here.api.features.auth.service.LocalAuthHttpException
import fm.here.api.features.auth.service.LocalSessionIssue
import fm.here.api.features.profile.data.UserProfileException
import fm.here.core.features.auth.data.toAuthError
import java.io.IOException
import java.util.concurrent.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

class RevivedAccountManager(
    private val service: LocalAccountService,
    private val scope: CoroutineScope,
    private val isConfigured: Boolean,
) {
    enum class Screen { Login, Signup, ResetRequest, ResetConfirm, Account }

    data class State(
        val screen: Screen = Screen.Login,
        val busy: Boolean = false,
        val account: Account? = null,
        val message: String? = null,
        val canRetryRestore: Boolean = false,
        val onboarding: Boolean = false,
    )

    class Account(val displayName: String?, val username: String?, val uid: String? = null)

    private val mutableState = MutableStateFlow(State())
    val state: StateFlow<State> = mutableState.asStateFlow()
    /**
     * Lets start restore at most once, and only when the backend is configured.
     */
    private var started = false
    private var resetIdentifier: String? = null

    init {
        scope.launch {
            service.sessionIssue.collect { issue -> issue?.let(::showSessionIssue) }
        }
    }

    fun isConfigured(): Boolean = isConfigured

    private fun showSessionIssue(issue: LocalSessionIssue) {
        // Building a fresh State drops the account and returns to Login, but keeps busy so that a
        // running perform still clears it in its finally block.
        resetIdentifier = null; mutableState.value = State(busy = state.value.busy, message = when (issue) {
            LocalSessionIssue.Expired -> "Your session has expired. Please sign in again."
            LocalSessionIssue.CleanupRequired -> "Could not clear the saved session. Please retry."
        })
    }

    fun start() { if (started) return; started = true; if (isConfigured) restore() }
    /**
     * Moves only between the three signed-out screens, and only when idle. ResetConfirm is reached
     * through a successful requestReset instead.
     */
    fun navigate(screen: Screen) { if (!state.value.busy && state.value.account == null && screen in setOf(Screen.Login, Screen.Signup, Screen.ResetRequest)) { resetIdentifier = null; mutableState.value = State(screen = screen) } }
    fun login(identifier: String, password: String) { if (identifier.isNotBlank() && password.isNotEmpty()) perform(allowRestoreRetry = true) { showAccount(service.login(identifier.trim(), password).getOrThrow(), onboarding = false) } }

    fun signup(email: String, password: String) {
        if (state.value.busy) return
        if (!email.trim().matches(Regex("[^\\s@]+@gmail\\.com", RegexOption.IGNORE_CASE))) {
            mutableState.value = state.value.copy(message = "Use an @gmail.com address."); return
        }
        if (password.length < AuthManager.MIN_PASSWORD_LENGTH) {
            mutableState.value = state.value.copy(message = "Password must contain at least 8 characters."); return
        }
        perform(allowRestoreRetry = true) { showAccount(service.signup(email.trim(), password).getOrThrow(), onboarding = true) }
    }

    /**
     * A null account means there is no saved session, so the state falls back to the default Login
     * screen.
     */
    fun restore() { perform(allowRestoreRetry = true) { service.restore().getOrThrow()?.let { showAccount(it, false) } ?: run { mutableState.value = State() } } }
    fun logout() {
        perform(requiresBackend = false, failureMessage = "Could not clear the saved session. Please retry.") {
            // requiresBackend is false, so logout runs even when the backend is unconfigured.
            // Setting State(busy = true) hides the account at once while the call is still
            // running. failureMessage replaces the error mapping.
            mutableState.value = State(busy = true); service.logout().getOrThrow(); resetIdentifier = null; mutableState.value = State() }
    }

    fun requestReset(identifier: String) {
        if (identifier.isBlank()) return
        perform { service.requestPasswordReset(identifier.trim()).getOrThrow(); resetIdentifier = identifier.trim(); mutableState.value = State(screen = Screen.ResetConfirm, message = "If that account exists, a reset code has been sent.") }
    }

    fun confirmReset(code: String, password: String) {
        // Without an identifier from a successful requestReset, confirmation does nothing and
        // shows no message.
        val identifier = resetIdentifier ?: return
        if (state.value.busy) return
        if (!code.matches(Regex("[0-9]{6}")) || password.length < AuthManager.MIN_PASSWORD_LENGTH) {
            mutableState.value = state.value.copy(message = "Enter the six-digit code and a password of at least 8 characters.")
            return
        }
        perform { service.confirmPasswordReset(identifier, code, password).getOrThrow(); resetIdentifier = null; mutableState.value = State(message = "Password updated. Sign in with your new password.") }
    }
    fun finishOnboarding() { mutableState.value = state.value.copy(onboarding = false) }

    private fun showAccount(account: LocalAccount, onboarding: Boolean) {
        mutableState.value = State(screen = Screen.Account, account = Account(account.displayName, account.username, account.uid), onboarding = onboarding)
    }

    private fun perform(requiresBackend: Boolean = true, allowRestoreRetry: Boolean = false, failureMessage: String? = null, action: suspend () -> Unit) {
        // While one action is busy, any other call is dropped silently, so only one service call
        // runs at a time.
        if (state.value.busy || requiresBackend && !isConfigured) return
        mutableState.value = state.value.copy(busy = true, message = null, canRetryRestore = false)
        scope.launch {
            try {
                action()
            } catch (error: CancellationException) {
                throw error
            } catch (error: Exception) {
                val message = failureMessage ?: when (error) {
                    is LocalAuthHttpException, is IOException -> error.toAuthError().message
                    is UserProfileException.DoesNotExistException -> "Your account profile could not be found. Please try again."
                    else -> "Unable to access your account. Please try again."
                }
                // Copying the state keeps the current screen and account, and adds only the
                // message and whether a retry is offered.
                mutableState.value = state.value.copy(
                    message = message,
                    canRetryRestore = allowRestoreRetry,
                )
            } finally {
                // The finally block runs after both success and failure, so copying clears busy on
                // top of whatever the action or the catch block set.
                mutableState.value = state.value.copy(busy = false)
                // A session issue raised while the action ran takes over the screen.
                if (allowRestoreRetry) service.sessionIssue.value?.let(::showSessionIssue)
            }
        }
    }
}
