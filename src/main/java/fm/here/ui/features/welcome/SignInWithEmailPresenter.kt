/*
 * Runs an email sign-in screen as a Circuit presenter. present() keeps the form fields, a progress
 * flag, the current error and any looked-up sign-in methods in retained state, and returns a State
 * whose event callback changes them. Events that call AuthManager launch coroutines that set
 * inProgress first and reset it on failure; success navigates to InitialScreen and leaves
 * inProgress set. The email-link path needs a fixed order: SendSignInLink stores the typed
 * address, and a one-time effect reads it back when the screen carries a link, signs in, then
 * clears it.
 */
package fm.here.ui.features.welcome

import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.text.TextRange
import androidx.compose.ui.text.input.TextFieldValue

import com.slack.circuit.retained.rememberRetained
import com.slack.circuit.runtime.Navigator
import com.slack.circuit.runtime.presenter.Presenter

import fm.here.core.analytics.Analytics
import fm.here.core.data.toImmutableSet
import fm.here.core.features.auth.AuthManager
import fm.here.core.features.auth.data.SignInMethod
import fm.here.core.prefs.StoredPrefs
import fm.here.ui.R
import fm.here.ui.features.welcome.SignInWithEmail.Event
import fm.here.ui.features.welcome.SignInWithEmail.State
import fm.here.uicore.config.Config
import fm.here.uicore.dfm.DynamicFeatures
import fm.here.uicore.toast.Toaster
import fm.here.uicore.util.rememberKeyboardController

import kotlinx.collections.immutable.PersistentSet
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

import kotlin.time.Duration.Companion.seconds

/**
 * screen supplies the optional signInLink; when it is non-null, both the startup effect and
 * GetSignInMethods try a link sign-in.
 */
class SignInWithEmailPresenter(
    private val analytics: Analytics,
    private val authManager: AuthManager,
    private val config: Config,
    private val dynamicFeatures: DynamicFeatures,
    private val navigator: Navigator,
    private val screen: SignInWithEmailScreen,
    private val storedPrefs: StoredPrefs,
    private val toaster: Toaster,
) : Presenter<State> {

    @Composable
    override fun present(): State {
        val scope = rememberCoroutineScope()
        val keyboardController = rememberKeyboardController()

        // rememberRetained keeps these values across recomposition and configuration changes, so
        // typed text and progress survive a rotation.
        var email by rememberRetained { mutableStateOf(TextFieldValue()) }
        var password by rememberRetained { mutableStateOf(TextFieldValue()) }
        var displayName by rememberRetained { mutableStateOf(TextFieldValue()) }

        var isDisplayNameAccepted by rememberRetained { mutableStateOf(false) }
        var inProgress by rememberRetained { mutableStateOf(false) }
        var error by rememberRetained { mutableStateOf<State.Error?>(null) }
        // Null means no lookup has succeeded yet, which is different from an empty set returned by
        // a successful lookup.
        var signInMethods by rememberRetained { mutableStateOf<PersistentSet<SignInMethod>?>(null) }

        // Shared by the startup effect only; it puts the address into the email field, and only
        // the error branch resets inProgress, so a successful sign-in keeps it true while
        // navigation happens.
        suspend fun signInWithEmailLink(
            newEmail: String,
            link: String,
        ) {
            inProgress = true
            email = TextFieldValue(text = newEmail, selection = TextRange(newEmail.length))
            val response = authManager.signInWithEmail(newEmail, link)
            response.result?.let {
                analytics.signedIn(Analytics.SignInMethod.EMAIL_LINK, isNewUser = false)
                navigator.goTo(InitialScreen())
            }
            response.error?.let {
                analytics.signInFailed(Analytics.SignInMethod.EMAIL_LINK, isNewUser = false, it.message)
                inProgress = false
                error = State.Error.FailedToSignIn(isSignUp = false, it)
            }
        }

        // Completes a sign-in started from an email link, using the address stored when the link was sent.
        LaunchedEffect(Unit) {
            screen.signInLink?.let { link ->
                val newEmail = storedPrefs.signInWithEmailLinkAddress.get()?.ifEmpty { null } ?: return@LaunchedEffect
                signInWithEmailLink(newEmail, link.stringValue)
                // The address is cleared after the attempt, whether it succeeded or failed, so the
                // same stored value is not reused on a later start.
                storedPrefs.signInWithEmailLinkAddress.set("")
            }
        }

        val welcomeEnvironmentName = config.welcomeEnvironmentName

        return State(
            environmentName = welcomeEnvironmentName,
            email = email,
            password = password,
            displayName = displayName,
            isDisplayNameAccepted = isDisplayNameAccepted,
            signInMethods = signInMethods,
            error = error,
            inProgress = inProgress,
        ) { event ->
            when (event) {
                is Event.SetEmail -> {
                    email = event.value
                }

                is Event.SetPassword -> {
                    password = event.value
                }

                is Event.SetDisplayName -> {
                    displayName = event.value
                }

                // Before looking up methods, a link-bearing screen first tries a link sign-in with
                // the typed address; success returns early, while failure is only reported to
                // analytics and falls through to the lookup.
                Event.GetSignInMethods -> scope.launch {
                    inProgress = true
                    error = null
                    val emailText = email.text

                    screen.signInLink?.let { link ->
                        val response = authManager.signInWithEmail(emailText, link)
                        response.result?.let {
                            analytics.signedIn(Analytics.SignInMethod.EMAIL_LINK, isNewUser = false)
                            navigator.goTo(InitialScreen())
                            // Leaving the launch here skips the method lookup and keeps inProgress
                            // true.
                            return@launch
                        }
                        response.error?.let {
                            analytics.signInFailed(Analytics.SignInMethod.EMAIL_LINK, isNewUser = false, it.message)
                        }
                    }

                    // On failure signInMethods keeps whatever set it held before, and only the
                    // error changes.
                    authManager.getSignInMethods(emailText).fold(
                        onSuccess = {
                            inProgress = false
                            error = null
                            signInMethods = it.toImmutableSet()
                        },
                        onFailure = {
                            inProgress = false
                            error = State.Error.FailedToGetSignInMethods
                        },
                    )
                }

                // Password sign-in; a failure is stored with isSignUp = false so the state can
                // tell it apart from a sign-up failure.
                Event.SignIn -> scope.launch {
                    inProgress = true
                    error = null
                    val response = authManager.signInWithEmail(email.text, password.text)
                    response.result?.let {
                        analytics.signedIn(Analytics.SignInMethod.EMAIL, isNewUser = false)
                        navigator.goTo(InitialScreen())
                    }
                    response.error?.let {
                        analytics.signInFailed(Analytics.SignInMethod.EMAIL, isNewUser = false, it.message)
                        inProgress = false
                        error = State.Error.FailedToSignIn(isSignUp = false, it)
                    }
                }

                // Only flips the flag and makes no network call; displayName is sent later by
                // SignUp.
                Event.AcceptDisplayName -> {
                    isDisplayNameAccepted = true
                }

                // Sends the display name, email and password together; analytics and any error are
                // tagged as a new user.
                Event.SignUp -> scope.launch {
                    inProgress = true
                    error = null
                    val response = authManager.signUpWithEmail(
                        displayName = displayName.text,
                        email = email.text,
                        password = password.text,
                    )
                    response.result?.let {
                        analytics.signedIn(Analytics.SignInMethod.EMAIL, isNewUser = true)
                        navigator.goTo(InitialScreen())
                    }
                    response.error?.let {
                        analytics.signInFailed(Analytics.SignInMethod.EMAIL, isNewUser = true, it.message)
                        inProgress = false
                        error = State.Error.FailedToSignIn(isSignUp = true, it)
                    }
                }

                Event.SendSignInLink -> scope.launch {
                    inProgress = true
                    // The address is written before the request, so the startup effect can find it
                    // when the link is opened; it is stored even if sending then fails.
                    storedPrefs.signInWithEmailLinkAddress.set(email.text)
                    val response = authManager.sendSignInLinkToEmail(email.text)
                    when {
                        response.error == null -> analytics.emailSignInLinkSent()
                        else -> analytics.emailSignInLinkFailed()
                    }
                    // Unlike the other actions, the old error is not cleared at the start here, so
                    // it is replaced only when this send fails.
                    response.error?.let {
                        error = State.Error.FailedToSendSignInLink(it)
                    }
                    if (response.error == null) {
                        toaster.show(R.string.send_sign_in_link_success_toast)
                    }
                    // Both outcomes hold inProgress for five seconds and then clear it together
                    // with the error, so a send failure is shown only during that window.
                    delay(5.seconds)
                    inProgress = false
                    error = null
                }

                // getAdvanced yields a Result: on success it opens that module's
                // EnvironmentScreen, and on failure it shows a toast.
                Event.OnAdvancedEnvironmentClick -> scope.launch {
                    val advanced = dynamicFeatures.getAdvanced()
                    advanced.getOrNull()?.let { navigator.goTo(it.EnvironmentScreen()) }
                    if (advanced.exceptionOrNull() != null) toaster.show(R.string.failed_to_get_advanced_module)
                }

                Event.GoBack -> scope.launch {
                    // The keyboard is hidden before popping so it does not stay open over the
                    // previous screen.
                    keyboardController.hide()
                    navigator.pop()
                }
            }
        }
    }
}
