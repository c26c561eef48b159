/*
 * Renders the add-phone flow from an AddPhone.State: first a phone-number field with a Next
 * button, then, once a code is sent, a verification-code field with an optional resend link. User
 * actions reach the presenter only through state.send with AddPhone.Event values. The composables
 * keep no flow state of their own, only a banner state and a focus requester. A LaunchedEffect
 * keyed on phoneAuthState turns auth errors into banner messages. The top bar, bottom bar and body
 * each compute the same canShowVerificationCode flag, so all three switch stages together.
 */
package fm.here.ui.features.settings

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.input.KeyboardCapitalization
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.slack.circuit.runtime.ui.Ui
import fm.here.core.features.auth.data.isAlreadyAssociated
import fm.here.core.features.auth.data.isUnusualActivity
import fm.here.design.components.Button
import fm.here.design.components.Scaffold
import fm.here.design.components.Text
import fm.here.design.components.TextField
import fm.here.design.components.TextFieldStatus
import fm.here.design.components.TopBar
import fm.here.design.components.buttonV1SizeModifier
import fm.here.design.components.rememberBannerState
import fm.here.design.theme.PreviewSurface
import fm.here.design.util.RequestFocusEffect
import fm.here.design.util.ScreenPreviews
import fm.here.ui.R
import fm.here.ui.data.PhoneAuthState
import kotlin.time.Duration.Companion.seconds
import kotlinx.coroutines.withTimeout

/**
 * Delegates to AddPhoneContent and holds no fields, which lets the module hand out one shared
 * instance.
 */
internal object AddPhoneUi : Ui<AddPhone.State> {

    @Composable
    override fun Content(state: AddPhone.State, modifier: Modifier) {
        AddPhoneContent(state, modifier)
    }
}

/**
 * Phone-number input uses a phone keyboard with autocorrect and capitalization off. Its IME action
 * is Next, which fires the onNext handler that starts authentication.
 */
private val PhoneKeyboardOptions = KeyboardOptions.Default.copy(
    capitalization = KeyboardCapitalization.None,
    autoCorrectEnabled = false,
    keyboardType = KeyboardType.Phone,
    imeAction = ImeAction.Next,
)

/**
 * Uses the same keyboard settings for the verification code, but the IME action is Send instead of
 * Next.
 */
private val VerificationCodeKeyboardOptions = KeyboardOptions.Default.copy(
    capitalization = KeyboardCapitalization.None,
    autoCorrectEnabled = false,
    keyboardType = KeyboardType.Phone,
    imeAction = ImeAction.Send,
)

@Composable
private fun AddPhoneContent(state: AddPhone.State, modifier: Modifier = Modifier) {
    // Created here and handed to Scaffold, so the effect below shows its messages in the
    // scaffold's banner.
    val bannerState = rememberBannerState()

    // Display an error if verification failed
    val addPhoneFailedMessage = stringResource(R.string.error_add_phone_failed)
    // These strings are read during composition because stringResource is a composable call and
    // cannot run inside the LaunchedEffect coroutine.
    val addPhoneFailedAlreadyAssociatedMessage =
        stringResource(R.string.error_add_phone_failed_already_associated)
    val addPhoneFailedUnusualActivityMessage =
        stringResource(R.string.error_add_phone_failed_unusual_activity)
    // The effect restarts on every change of phoneAuthState, which cancels any banner still
    // showing for the previous state.
    LaunchedEffect(state.phoneAuthState) {
        // Only VerificationCodeSent and Complete.Failed carry an error. Every other state yields
        // null, so no banner is shown.
        val phoneAuthError = when (val phoneAuthState = state.phoneAuthState) {
            is PhoneAuthState.InProgress.VerificationCodeSent -> phoneAuthState.error
            is PhoneAuthState.Complete.Failed -> phoneAuthState.error
            else -> null
        }
        // The specific checks run first. An error matching isAlreadyAssociated gets that message,
        // then isUnusualActivity is checked, and any other error falls back to the generic failure
        // text.
        val message = when {
            phoneAuthError == null -> null
            phoneAuthError.isAlreadyAssociated() ->
                addPhoneFailedAlreadyAssociatedMessage

            phoneAuthError.isUnusualActivity() ->
                addPhoneFailedUnusualActivityMessage

            else ->
                addPhoneFailedMessage
        }
        if (message != null) {
            // Error banners hide after five seconds.
            withTimeout(5.seconds) {
                // If show is still suspended after five seconds, withTimeout cancels it. The
                // TimeoutCancellationException it throws is a CancellationException, so it ends
                // this effect without crashing.
                bannerState.show(message)
            }
        }
    }

    // In each slot, canShowVerificationCode is true for VerificationCodeSent, Authenticating and
    // Complete.Succeeded, meaning a code has been sent. It is false for every other state.
    Scaffold(
        topBar = { contentPadding ->
            val canShowVerificationCode = when (state.phoneAuthState) {
                is PhoneAuthState.InProgress.VerificationCodeSent -> true
                is PhoneAuthState.InProgress.Authenticating -> true
                is PhoneAuthState.Complete.Succeeded -> true
                else -> false
            }

            // Change the top bar title depending upon whether the verification code is being
            // entered.
            val title = if (canShowVerificationCode) {
                stringResource(R.string.sign_in_with_phone_verify_title)
            } else {
                stringResource(R.string.add_phone_title)
            }
            TopBar(
                title = title,
                onBackClick = { state.send(AddPhone.Event.GoBack) },
                modifier = Modifier.padding(contentPadding)
            )
        },
        modifier = modifier,
        bannerState = bannerState,
        bottomBar = { contentPadding ->
            val canShowVerificationCode = when (state.phoneAuthState) {
                is PhoneAuthState.InProgress.VerificationCodeSent -> true
                is PhoneAuthState.InProgress.Authenticating -> true
                is PhoneAuthState.Complete.Succeeded -> true
                else -> false
            }

            // Display the button for either sending the verification code or to resend it.
            Box(modifier = Modifier.padding(contentPadding).padding(16.dp).padding(
                bottom = when {
                    // This adds to the 16dp already applied on every side. In the phone stage, for
                    // example, the bottom gap is 16 + 32 = 48dp plus contentPadding, while the
                    // code stage gets 32dp.
                    canShowVerificationCode -> 16.dp
                    else -> 32.dp
                },
            ), contentAlignment = Alignment.Center) {
                if (!canShowVerificationCode) {
                    // Read once, so enabled and progressIndicator test the same value.
                    val currentPhoneAuthState = state.phoneAuthState
                    // The button is disabled and shows progress while any InProgress state is
                    // active. It also stays disabled until phoneNumberE164 is non-null. A click
                    // sends BeginAuthentication with that E.164 number, which the lambda receives
                    // under the name verificationCode.
                    Button(
                        onClick = {
                            state.phoneNumberE164?.let { verificationCode ->
                                state.send(AddPhone.Event.BeginAuthentication(verificationCode))
                            }
                        },
                        modifier = buttonV1SizeModifier,
                        enabled = currentPhoneAuthState !is PhoneAuthState.InProgress
                                && state.phoneNumberE164 != null,
                        progressIndicator = currentPhoneAuthState is PhoneAuthState.InProgress,
                    ) {
                        // The label composable needs RowScope, which the Button content lambda
                        // provides.
                        AddPhoneButtonLabel()
                    }
                } else {
                    // Display the resend code button if resending is allowed.
                    val canSendVerificationCode = (state.phoneAuthState
                            as? PhoneAuthState.InProgress.VerificationCodeSent)?.canResend == true

                    // The link shows only in VerificationCodeSent with canResend set. In
                    // Authenticating or Succeeded the safe cast yields null, so it animates out.
                    AnimatedVisibility(canSendVerificationCode) {
                        // The plain Text is made clickable with Role.Button, so accessibility
                        // services announce it as a button. A tap sends ResendVerificationCode.
                        Text(
                            text = stringResource(R.string.sign_in_with_phone_resend_code),
                            modifier = Modifier
                                .padding(16.dp)
                                .clickable(
                                    enabled = true,
                                    role = Role.Button,
                                    onClick = {
                                        state.send(AddPhone.Event.ResendVerificationCode)
                                    },
                                ),
                            color = Color.White,
                            fontSize = 14.sp, fontWeight = FontWeight.W500,
                        )
                    }
                }
            }
        },
    ) { contentPadding ->
        val canShowVerificationCode = when (state.phoneAuthState) {
            is PhoneAuthState.InProgress.VerificationCodeSent -> true
            is PhoneAuthState.InProgress.Authenticating -> true
            is PhoneAuthState.Complete.Succeeded -> true
            else -> false
        }

        // Display the textfield for either the phone number or the verification code.
        Box(modifier = Modifier
            .padding(contentPadding)
            .widthIn(max = 360.dp)
            .padding(horizontal = 16.dp, vertical = 48.dp),
            contentAlignment = Alignment.TopStart,
        ) {
            // Remembered so the same FocusRequester survives recomposition. Both fields attach it,
            // but only one is composed at a time.
            val focusRequester = remember { FocusRequester() }
            // Pressing Next on the keyboard does what the Next button does, and sends nothing
            // while phoneNumberE164 is null.
            val keyboardActions = KeyboardActions(
                onNext = {
                    state.phoneNumberE164?.let { verificationCode ->
                        state.send(AddPhone.Event.BeginAuthentication(verificationCode))
                    }
                },
            )
            if (!canShowVerificationCode) {
                // Shows the raw phoneNumber text and sends SetPhoneNumber on every edit. The field
                // is locked while any InProgress state is active.
                TextField(
                    value = state.phoneNumber,
                    onValueChange = { change ->
                        state.send(AddPhone.Event.SetPhoneNumber(change))
                    },
                    enabled = state.phoneAuthState !is PhoneAuthState.InProgress,
                    label = stringResource(R.string.hint_phone_number),
                    status = TextFieldStatus.Default,
                    keyboardOptions = PhoneKeyboardOptions,
                    keyboardActions = keyboardActions,
                    modifier = Modifier
                        .padding(horizontal = 35.dp)
                        .fillMaxWidth()
                        .focusRequester(focusRequester),
                )
                // Moves focus to the phone field when it enters composition.
                RequestFocusEffect(focusRequester)
            } else {
                // Stays editable in VerificationCodeSent and locks only during Authenticating. The
                // limit caps input at PhoneAuthState.VerificationCodeLength characters.
                TextField(
                    value = state.verificationCode,
                    onValueChange = { change ->
                        state.send(AddPhone.Event.SetVerificationCode(change))
                    },
                    enabled = state.phoneAuthState !is PhoneAuthState.InProgress.Authenticating,
                    keyboardOptions = VerificationCodeKeyboardOptions,
                    keyboardActions = KeyboardActions(
                        onNext = { /* Nothing. */ },
                    ),
                    limit = PhoneAuthState.VerificationCodeLength,
                    modifier = Modifier
                        .padding(horizontal = 35.dp)
                        .fillMaxWidth()
                        .focusRequester(focusRequester),
                )
                // When the stage switches, this effect is new to composition and focuses the code
                // field that replaced the phone field.
                RequestFocusEffect(focusRequester)
            }
        }
    }
}

@Composable
private fun RowScope.AddPhoneButtonLabel() {
    // Fixed "next" label in a heavier weight, placed inside the Button's row.
    Text(stringResource(R.string.button_next), fontSize = 14.sp, fontWeight = FontWeight.W800)
}

/**
 * Renders AddPhoneContent inside PreviewSurface with AddPhone.State.EMPTY by default, with no
 * presenter or Koin involved.
 */
@ScreenPreviews
@Composable
fun AddPhoneContentPreview(
    state: AddPhone.State = AddPhone.State.EMPTY,
) {
    PreviewSurface {
        AddPhoneContent(state)
    }
}
