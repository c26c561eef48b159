/*
 * Runs the phone-number sign-in screen as a Circuit presenter. It keeps the typed phone number,
 * its E.164 form, the verification code and a PhoneAuthState in retained state, and returns them
 * in State together with an event sink. UI events mostly just move PhoneAuthState forward, and a
 * LaunchedEffect keyed on that state does the work for each step: it starts verification, enables
 * resend after a delay, checks the code, records analytics and navigates. The usual path is
 * Initiated, then VerificationCodeSent through the sign-in callback, then Authenticating once a
 * full code is typed, then Succeeded, which routes to onboarding or the lobby depending on profile
 * status.
 */
package fm.here.ui.features.welcome

import fm.here.base.data.onFailure
import fm.here.base.data.onSuccess
import android.app.Activity
import android.content.Context
import android.content.ContextWrapper

import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.TextRange
import androidx.compose.ui.text.input.TextFieldValue

import com.slack.circuit.retained.rememberRetained
import com.slack.circuit.runtime.Navigator
import com.slack.circuit.runtime.presenter.Presenter

import fm.here.base.coroutines.firstNotNull
import fm.here.core.analytics.Analytics
import fm.here.core.features.auth.AuthManager
import fm.here.core.features.profile.UserProfileManager
import fm.here.core.features.profile.data.UserProfileStatus
import fm.here.core.phonenumber.PhoneNumberFormatter
import fm.here.ui.R
import fm.here.ui.data.PhoneAuthState
import fm.here.ui.features.lobby.LobbyScreen
import fm.here.ui.features.onboarding.OnboardingScreen
import fm.here.ui.features.welcome.SignInWithPhone.Event
import fm.here.ui.features.welcome.SignInWithPhone.State
import fm.here.uicore.config.Config
import fm.here.uicore.dfm.DynamicFeatures
import fm.here.uicore.toast.Toaster

import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

import timber.log.Timber

/**
 * getUserProfileManager is a function, so the profile manager is obtained only when it is needed,
 * which is after a successful sign-in.
 */
class SignInWithPhonePresenter(
    private val analytics: Analytics,
    private val authManager: AuthManager,
    private val config: Config,
    private val dynamicFeatures: DynamicFeatures,
    private val getUserProfileManager: () -> UserProfileManager,
    private val navigator: Navigator,
    private val phoneNumberFormatter: PhoneNumberFormatter,
    private val toaster: Toaster
) : Presenter<State> {
    @Composable
    override fun present(): State {
        // The Initiated branch launches its sign-in call into this scope rather than the effect's
        // own coroutine. The callback changes phoneAuthState, which restarts the effect and would
        // otherwise cancel the call before its result arrives.
        val scope = rememberCoroutineScope()
        val context = LocalContext.current

        // rememberRetained keeps these values across recompositions and configuration changes, so
        // an in-progress sign-in is not reset when the screen is recreated.
        val phoneAuthState = rememberRetained { mutableStateOf<PhoneAuthState>(PhoneAuthState.NotStarted) }
        val phoneNumber = rememberRetained { mutableStateOf(TextFieldValue("")) }
        // Stays null until the formatter returns an E.164 form for the typed number, and becomes
        // null again whenever it cannot produce one.
        val phoneNumberE164 = rememberRetained { mutableStateOf<String?>(null) }
        val verificationCode = rememberRetained { mutableStateOf(TextFieldValue("")) }

        // Each change of the state value cancels the previous run of this block and starts a new
        // one, so each branch handles exactly one state.
        LaunchedEffect(phoneAuthState.value) {
            val currentPhoneAuthState = phoneAuthState.value
            if (currentPhoneAuthState is PhoneAuthState.InProgress.Initiated) {
                scope.launch {
                    // Throws if the composition's Context does not unwrap to an Activity, because
                    // the phone sign-in call requires one.
                    val activity = checkNotNull(context.findActivity())
                    // The callback receives the verification id and a resend trigger. It sets
                    // canResend to false so that the VerificationCodeSent branch starts the resend
                    // delay.
                    val result = authManager.signInWithPhone(
                        currentPhoneAuthState.phoneNumberE164,
                        activity,
                        PhoneAuthState.VerificationTimeoutSeconds
                    ) { verificationId, triggerResend ->
                        phoneAuthState.value = PhoneAuthState.InProgress.VerificationCodeSent(
                            phoneNumberE164 = currentPhoneAuthState.phoneNumberE164,
                            verificationId = verificationId,
                            triggerResend = triggerResend,
                            canResend = false,
                            error = null
                        )
                    }

                    result.onSuccess {
                        phoneAuthState.value = PhoneAuthState.Complete.Succeeded
                    }
                    result.onFailure {
                        // A failure only becomes Failed while the flow is still at Initiated, so a
                        // late failure does not overwrite a state the user has already moved on
                        // to.
                        if (phoneAuthState.value is PhoneAuthState.InProgress.Initiated) {
                            phoneAuthState.value = PhoneAuthState.Complete.Failed(
                                phoneNumberE164 = currentPhoneAuthState.phoneNumberE164,
                                error = it
                            )
                        }
                    }
                }
            } else if (currentPhoneAuthState is PhoneAuthState.InProgress.VerificationCodeSent) {
                // A non-null error means this state was reached from a failed Authenticating
                // attempt, so the failure is recorded here.
                currentPhoneAuthState.error?.let {
                    analytics.signInFailed(
                        method = Analytics.SignInMethod.PHONE,
                        isNewUser = authManager.user.value?.isNewUser,
                        message = it.message
                    )
                }

                // Example: VerificationCodeSent(canResend=false) waits
                // VerificationCodeResendDelay, then becomes a copy with canResend=true and no
                // error. That new value reruns the effect, which then skips this block. If the
                // state changes during the delay, the wait is cancelled and no stale copy is
                // written.
                if (!currentPhoneAuthState.canResend) {
                    delay(PhoneAuthState.VerificationCodeResendDelay)
                    phoneAuthState.value = currentPhoneAuthState.copy(canResend = true, error = null)
                }
            } else if (currentPhoneAuthState is PhoneAuthState.InProgress.Authenticating) {
                // A wrong code returns to VerificationCodeSent with the error and canResend false.
                // The effect then records the failure and restarts the resend delay.
                authManager.signInWithPhone(
                    verificationId = currentPhoneAuthState.verificationId,
                    verificationCode = currentPhoneAuthState.verificationCode
                ).onSuccess {
                    phoneAuthState.value = PhoneAuthState.Complete.Succeeded
                }.onFailure {
                    phoneAuthState.value = PhoneAuthState.InProgress.VerificationCodeSent(
                        phoneNumberE164 = currentPhoneAuthState.phoneNumberE164,
                        verificationId = currentPhoneAuthState.verificationId,
                        triggerResend = currentPhoneAuthState.triggerResend,
                        canResend = false,
                        error = it
                    )
                }
            } else if (currentPhoneAuthState is PhoneAuthState.Complete.Succeeded) {
                analytics.signedIn(
                    method = Analytics.SignInMethod.PHONE,
                    isNewUser = authManager.user.value?.isNewUser == true
                )
                // Suspends until the profile status stream emits a non-null value before choosing
                // where to navigate.
                when (getUserProfileManager().status.firstNotNull()) {
                    UserProfileStatus.DOES_NOT_EXIST,
                    UserProfileStatus.EXISTS_INCOMPLETE ->
                        navigator.goTo(OnboardingScreen())
                    UserProfileStatus.EXISTS_COMPLETE ->
                        navigator.goTo(LobbyScreen())
                }
            } else if (currentPhoneAuthState is PhoneAuthState.Complete.Failed) {
                analytics.signInFailed(
                    method = Analytics.SignInMethod.PHONE,
                    isNewUser = authManager.user.value?.isNewUser,
                    message = currentPhoneAuthState.error.message
                )
            }
        }

        // Declared as a local function so it can read the retained state and scope; it is handed
        // to State as ::eventSink.
        fun eventSink(event: Event) {
            when (event) {
                is Event.GoBack -> {
                    navigator.pop()
                }
                is Event.OnAdvancedEnvironmentClick -> {
                    // Loading the advanced module suspends, so it runs in the composition scope.
                    // On failure the user sees a toast and does not navigate.
                    scope.launch {
                        dynamicFeatures.getAdvanced().onSuccess {
                            navigator.goTo(it.EnvironmentScreen())
                        }.onFailure {
                            toaster.show(R.string.failed_to_get_advanced_module)
                        }
                    }
                }
                is Event.SetPhoneNumber -> {
                    // Reformat value, and put the cursor in an appropriate location.
                    val currentPhoneNumber = event.value
                    // Formatting can change the text length, so the cursor is placed at the end of
                    // the formatted text rather than where the user left it.
                    val formattedNumber = phoneNumberFormatter.formatForDisplay(currentPhoneNumber.text)
                    phoneNumber.value = phoneNumber.value.copy(
                        text = formattedNumber,
                        selection = TextRange(formattedNumber.length)
                    )
                    // The E.164 value is derived from the formatted display text, not from the raw
                    // input.
                    phoneNumberE164.value = phoneNumberFormatter.formatAsE164(formattedNumber)
                }
                is Event.SetVerificationCode -> {
                    val currentVerificationCode = event.value
                    // Keeps only digits, up to VerificationCodeLength. Example with a length of 6:
                    // "12-34 5678" becomes "123456".
                    val formattedVerificationCode =
                        currentVerificationCode.text.filter { it.isDigit() }.take(PhoneAuthState.VerificationCodeLength)
                    verificationCode.value = event.value.copy(
                        text = formattedVerificationCode,
                        selection = TextRange(formattedVerificationCode.length)
                    )
                    // Submits automatically once the code is full, but only while in
                    // VerificationCodeSent; in any other state the code is only stored.
                    if (formattedVerificationCode.length >= PhoneAuthState.VerificationCodeLength) {
                        (phoneAuthState.value as? PhoneAuthState.InProgress.VerificationCodeSent)?.let {
                            phoneAuthState.value = PhoneAuthState.InProgress.Authenticating(
                                phoneNumberE164 = it.phoneNumberE164,
                                verificationId = it.verificationId,
                                verificationCode = formattedVerificationCode,
                                triggerResend = it.triggerResend
                            )
                        }
                    }
                }
                is Event.BeginAuthentication -> {
                    // Begin the phone auth process.
                    phoneAuthState.value = PhoneAuthState.InProgress.Initiated(
                        phoneNumberE164 = event.phoneNumberE164
                    )
                }
                is Event.ResendVerificationCode -> {
                    (phoneAuthState.value as? PhoneAuthState.InProgress.VerificationCodeSent)?.let {
                        // canResend is set to false before the resend is triggered. The state
                        // change restarts the effect, which runs the resend delay again.
                        phoneAuthState.value = it.copy(canResend = false)
                        it.triggerResend()
                    }
                }
            }
        }

        // Rebuilt on every composition from the current retained values. environmentName is read
        // from config each time.
        return State(
            environmentName = config.welcomeEnvironmentName,
            phoneAuthState = phoneAuthState.value,
            phoneNumber = phoneNumber.value,
            phoneNumberE164 = phoneNumberE164.value,
            verificationCode = verificationCode.value,
            send = ::eventSink
        )
    }

    /**
     * Walks the chain of ContextWrapper base contexts recursively until it finds an Activity, and
     * returns null if the chain ends at a plain Context.
     */
    private fun Context.findActivity(): Activity? = when (this) {
        is Activity -> this
        is ContextWrapper -> baseContext.findActivity()
        else -> null
    }

    companion object {
        /**
         * Timber.tag is called on each access of log, so the tag applies to the next logging call
         * made through it.
         */
        private val log get() = Timber.tag("SignInWithPhonePresenter")
    }
}
