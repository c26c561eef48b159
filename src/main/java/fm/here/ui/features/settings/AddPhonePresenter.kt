/*
 * Drives an add-phone screen through a phone-verification state machine kept in Compose state. The
 * present function remembers the auth state, the display-formatted number, its E.164 form and the
 * typed code. A LaunchedEffect keyed on the auth state runs the side effect for each state, and
 * the event sink moves the state forward from user input. A typical path runs from
 * BeginAuthentication to Initiated, which starts linking and moves to VerificationCodeSent when a
 * code goes out. A full code moves to Authenticating, and Succeeded pops the navigator.
 */
package fm.here.ui.features.settings

import android.app.Activity
import android.content.Context
import android.content.ContextWrapper

import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.TextRange
import androidx.compose.ui.text.input.TextFieldValue

import com.slack.circuit.runtime.Navigator
import com.slack.circuit.runtime.presenter.Presenter

import fm.here.core.features.auth.AuthManager
import fm.here.core.phonenumber.PhoneNumberFormatter
import fm.here.ui.data.PhoneAuthState

import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

class AddPhonePresenter(
    private val authManager: AuthManager,
    private val navigator: Navigator,
    private val phoneNumberFormatter: PhoneNumberFormatter,
) : Presenter<AddPhone.State> {

    @Composable
    override fun present(): AddPhone.State {
        val context = LocalContext.current
        val scope = rememberCoroutineScope()

        var phoneAuthState by remember {
            mutableStateOf<PhoneAuthState>(PhoneAuthState.NotStarted)
        }
        var phoneNumber by remember {
            mutableStateOf<TextFieldValue>(TextFieldValue())
        }
        var phoneNumberE164 by remember {
            mutableStateOf<String?>(null)
        }
        var verificationCode by remember {
            mutableStateOf<TextFieldValue>(TextFieldValue())
        }

        // Keyed on phoneAuthState, so every state change cancels the running block and restarts it
        // with the new state; a pending resend delay is dropped once the state moves on.
        LaunchedEffect(phoneAuthState) {
            // Copies the delegated state into a local so smart casts work in the branches, and the
            // lambdas below keep the state that started this run.
            val currentAuthMethod = phoneAuthState
            when (currentAuthMethod) {
                is PhoneAuthState.InProgress.Initiated -> {
                    // Runs in the remembered scope rather than the effect's own, so linking keeps
                    // going after the code-sent callback changes the state and restarts the
                    // effect.
                    scope.launch {
                        // Walk the ContextWrapper chain up to the hosting Activity
                        var base: Context? = context
                        // Ends with base set to the first Activity in the chain, or null once a
                        // context that is not a ContextWrapper is reached.
                        while (true) {
                            if (base !is ContextWrapper) {
                                base = null
                                break
                            }
                            if (base is Activity) {
                                break
                            }
                            base = base.baseContext
                        }

                        val linkResult = authManager.linkPhone(
                            phoneNumber = currentAuthMethod.phoneNumberE164,
                            activity = base!! as Activity,
                            verificationTimeoutSeconds = PhoneAuthState.VerificationTimeoutSeconds,
                            onVerificationCodeSent = { verificationId, triggerResend ->
                                phoneAuthState = PhoneAuthState.InProgress.VerificationCodeSent(
                                    phoneNumberE164 = currentAuthMethod.phoneNumberE164,
                                    verificationId = verificationId,
                                    triggerResend = triggerResend,
                                    canResend = false,
                                    error = null,
                                )
                            }
                        )
                        // Result and error are checked separately, so each one present applies its
                        // own state change.
                        linkResult.result?.let {
                            phoneAuthState = PhoneAuthState.Complete.Succeeded
                        }
                        // An error only becomes Failed while the state is still Initiated; once a
                        // code was sent, the later states handle errors instead.
                        linkResult.error?.let { error ->
                            if (phoneAuthState is PhoneAuthState.InProgress.Initiated) {
                                phoneAuthState = PhoneAuthState.Complete.Failed(
                                    phoneNumberE164 = currentAuthMethod.phoneNumberE164,
                                    error = error
                                )
                            }
                        }
                    }
                }

                is PhoneAuthState.InProgress.VerificationCodeSent -> {
                    // Only a fresh VerificationCodeSent waits. The copy with canResend true
                    // restarts this effect, but the branch is then skipped, so the delay does not
                    // repeat.
                    if (!currentAuthMethod.canResend) {
                        delay(PhoneAuthState.VerificationCodeResendDelay)
                        phoneAuthState = currentAuthMethod.copy(canResend = true, error = null)
                    }
                }

                is PhoneAuthState.InProgress.Authenticating -> {
                    // Second linkPhone form, which checks the typed code against the verification
                    // id from the code-sent callback.
                    val authResult = authManager.linkPhone(
                        currentAuthMethod.verificationId,
                        currentAuthMethod.verificationCode,
                    )
                    // An error returns to VerificationCodeSent with the same id and resend
                    // trigger, and with canResend false, which starts the resend delay again; no
                    // error means success.
                    phoneAuthState = authResult.error?.let { error ->
                            PhoneAuthState.InProgress.VerificationCodeSent(
                                phoneNumberE164 = currentAuthMethod.phoneNumberE164,
                                verificationId = currentAuthMethod.verificationId,
                                triggerResend = currentAuthMethod.triggerResend,
                                canResend = false,
                                error = error,
                            )
                        } ?: PhoneAuthState.Complete.Succeeded
                }

                is PhoneAuthState.Complete.Succeeded -> {
                    // Success closes the screen by popping the navigator.
                    navigator.pop()
                }

                is PhoneAuthState.Complete.Failed -> {
                }

                else -> {}
            }
        }

        fun eventSink(event: AddPhone.Event) {
            when (event) {
                is AddPhone.Event.GoBack -> {
                    navigator.pop()
                }
                is AddPhone.Event.SetPhoneNumber -> {
                    // Reformats the whole text on every change, so the field always shows the
                    // formatter's output rather than the raw input.
                    val formattedPhoneNumber =
                        phoneNumberFormatter.formatForDisplay(event.value.text)
                    // The caret goes to the end because formatting can add or remove characters,
                    // which would leave the old selection pointing at the wrong place.
                    phoneNumber = phoneNumber.copy(
                        text = formattedPhoneNumber,
                        selection = TextRange(formattedPhoneNumber.length),
                    )
                    // Derived from the formatted text on each change; this nullable field is
                    // exposed in the state for the UI.
                    phoneNumberE164 = phoneNumberFormatter.formatAsE164(formattedPhoneNumber)
                }
                is AddPhone.Event.SetVerificationCode -> {
                    // Keeps digits only, capped at VerificationCodeLength; if that length were 6,
                    // pasting "12-34 567" would give "123456".
                    val digitString =
                        event.value.text.filter { it.isDigit() }.take(PhoneAuthState.VerificationCodeLength)
                    verificationCode = event.value.copy(
                        text = digitString,
                        selection = TextRange(digitString.length),
                    )

                    // Submits automatically once the code is full, but only while a code has been
                    // sent; in any other state only the field updates.
                    if (digitString.length >= PhoneAuthState.VerificationCodeLength) {
                        (phoneAuthState as? PhoneAuthState.InProgress.VerificationCodeSent)?.let {
                            phoneAuthState = PhoneAuthState.InProgress.Authenticating(
                                phoneNumberE164 = it.phoneNumberE164,
                                verificationId = it.verificationId,
                                verificationCode = digitString,
                                triggerResend = it.triggerResend,
                            )
                        }
                    }
                }
                is AddPhone.Event.BeginAuthentication -> {
                    // Takes the E.164 number carried by the event, not the phoneNumberE164 field
                    // of this presenter.
                    phoneAuthState = PhoneAuthState.InProgress.Initiated(
                        phoneNumberE164 = event.phoneNumberE164,
                    )
                }
                is AddPhone.Event.ResendVerificationCode -> {
                    (phoneAuthState as? PhoneAuthState.InProgress.VerificationCodeSent)?.let {
                        // Setting canResend false first restarts the effect, so the resend delay
                        // runs again before the trigger is called.
                        phoneAuthState = it.copy(canResend = false)
                        it.triggerResend.invoke()
                    }
                }
            }
        }

        // send refers to the local eventSink, which writes into the same remembered state that
        // this state object reports.
        return AddPhone.State(
            phoneAuthState = phoneAuthState,
            phoneNumber = phoneNumber,
            phoneNumberE164 = phoneNumberE164,
            verificationCode = verificationCode,
            send = ::eventSink,
        )
    }
}
