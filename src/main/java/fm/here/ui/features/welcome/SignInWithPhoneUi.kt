/*
 * Draws the phone sign-in screen from a Circuit state, with a phone-number step and a
 * verification-code step chosen by phoneAuthState. The code step is shown for
 * VerificationCodeSent, Authenticating and Succeeded, and the number step for every other state.
 * That three-way check is repeated in the title, the bottom padding, the bottom bar and the
 * content, so all four must change together. Every user action goes out as a SignInWithPhone.Event
 * through state.send. A LaunchedEffect keyed on phoneAuthState turns any error into a banner that
 * the Scaffold shows.
 */
package fm.here.ui.features.welcome

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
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
import fm.here.core.features.auth.data.isUnusualActivity
import fm.here.design.components.Button
import fm.here.design.components.Scaffold
import fm.here.design.components.SmallButton
import fm.here.design.components.Text
import fm.here.design.components.TextField
import fm.here.design.components.TopBar
import fm.here.design.components.ButtonV1SizeModifier
import fm.here.design.components.rememberBannerState
import fm.here.design.theme.ColorPalette
import fm.here.design.theme.PreviewSurface
import fm.here.design.util.RequestFocusEffect
import fm.here.design.util.ScreenPreviews
import fm.here.ui.R
import fm.here.ui.data.PhoneAuthState
import kotlin.time.Duration.Companion.seconds
import kotlinx.coroutines.withTimeout

/**
 * Circuit entry point that only forwards to SignInWithPhoneContent, which the preview below also
 * calls directly with a state.
 */
object SignInWithPhoneUi : Ui<SignInWithPhone.State> {
  @Composable
  override fun Content(state: SignInWithPhone.State, modifier: Modifier) {
    SignInWithPhoneContent(state, modifier)
  }
}

@Composable
private fun SignInWithPhoneContent(
  state: SignInWithPhone.State,
  modifier: Modifier = Modifier,
) {
  // Created here and passed to the Scaffold, so the effect below shows its messages in the same
  // banner the Scaffold draws.
  val bannerState = rememberBannerState()
  // Both messages are resolved during composition because stringResource is composable and cannot
  // be called inside the LaunchedEffect coroutine.
  val signInFailedMessage = stringResource(R.string.error_sign_in_failed)
  val signInFailedUnusualActivityMessage = stringResource(R.string.error_sign_in_failed_unusual_activity)

  // Runs again on each change of phoneAuthState, and cancels the coroutine still waiting on an
  // earlier show call.
  LaunchedEffect(state.phoneAuthState) {
    // This local hides the outer state, so from here to the end of the effect, state means the
    // PhoneAuthState.
    val state = state.phoneAuthState

    // Only VerificationCodeSent and Complete.Failed carry an error. Every other state gives null
    // and shows no banner.
    val error =
      when (state) {
        is PhoneAuthState.InProgress.VerificationCodeSent -> {
          state.error
        }
        is PhoneAuthState.Complete.Failed -> {
          state.error
        }
        else -> {
          null
        }
      }

    val errorMessage =
      when {
        error == null -> null
        // Unusual-activity errors get their own message. Any other error gets the generic
        // sign-in-failed text.
        error.isUnusualActivity() -> signInFailedUnusualActivityMessage
        else -> signInFailedMessage
      }

    if (errorMessage != null) {
      // If show has not returned within 5 seconds, withTimeout cancels it, and the effect
      // coroutine ends there.
      withTimeout(5.seconds) {
        bannerState.show(errorMessage)
      }
    }
  }

  // The title reads as verify on the code step and as the plain sign-in title otherwise, using the
  // same three states as the rest of the screen.
  Scaffold(
    topBar = {
      val title = when (state.phoneAuthState) {
        is PhoneAuthState.InProgress.VerificationCodeSent,
        is PhoneAuthState.InProgress.Authenticating,
        is PhoneAuthState.Complete.Succeeded -> stringResource(R.string.sign_in_with_phone_verify_title)
        else -> stringResource(R.string.sign_in_with_phone_title)
      }

      TopBar(
        title = title,
        modifier = Modifier.padding(it),
        onBackClick = {
          state.send(SignInWithPhone.Event.GoBack)
        },
      ) {
        // The environment button appears only when environmentName is non-null, and the spacer
        // after it is added only in that case.
        if (state.environmentName != null) {
          SmallButton(
            text = state.environmentName,
            onClick = {
              state.send(SignInWithPhone.Event.OnAdvancedEnvironmentClick)
            },
            color = ColorPalette.hereLime,
            contentColor = ColorPalette.herePurple,
          )

          Spacer(modifier = Modifier.size(16.dp))
        }
      }
    },
    modifier = modifier,
    bannerState = bannerState,
    bottomBar = {
      Box(
        Modifier
          .padding(
            it,
          )
          .padding(16.dp)
          .padding(
            bottom = if (
              state.phoneAuthState is PhoneAuthState.InProgress.VerificationCodeSent ||
              state.phoneAuthState is PhoneAuthState.InProgress.Authenticating ||
              state.phoneAuthState is PhoneAuthState.Complete.Succeeded
            ) {
              // The code step uses a 16dp bottom inset.
              16.dp
            } else {
              // The number step uses a 32dp bottom inset.
              32.dp
            },
          ),
        contentAlignment = Alignment.Center,
      ) {
        // The code step has only the resend link. The Next button belongs to the number step
        // alone.
        if (
          state.phoneAuthState is PhoneAuthState.InProgress.VerificationCodeSent ||
          state.phoneAuthState is PhoneAuthState.InProgress.Authenticating ||
          state.phoneAuthState is PhoneAuthState.Complete.Succeeded
        ) {
          // The as? cast gives null in Authenticating and Succeeded, so the link shows only in
          // VerificationCodeSent and only while canResend is true.
          AnimatedVisibility(
            visible = (state.phoneAuthState as? PhoneAuthState.InProgress.VerificationCodeSent)?.canResend == true,
          ) {
            Text(
              text = stringResource(R.string.sign_in_with_phone_resend_code),
              modifier = Modifier
                .padding(
                  16.dp,
                )
                .clickable(role = Role.Button) {
                  state.send(SignInWithPhone.Event.ResendVerificationCode)
                },
              fontSize = 14.sp,
              color = Color.White,
              fontWeight = FontWeight.W500,
            )
          }
        } else {
          // The button is disabled in any InProgress state that reaches this branch, and shows a
          // progress indicator then. Because enabled also requires phoneNumberE164, the null check
          // in onClick only guards the call.
          Button(
            onClick = {
              state.phoneNumberE164?.let { phoneNumber ->
                state.send(SignInWithPhone.Event.BeginAuthentication(phoneNumber))
              }
            },
            modifier = ButtonV1SizeModifier,
            enabled = (state.phoneAuthState !is PhoneAuthState.InProgress) && state.phoneNumberE164 != null,
            progressIndicator = state.phoneAuthState is PhoneAuthState.InProgress,
          ) {
            Text(text = stringResource(R.string.button_next))
          }
        }
      }
    },
    content = {
      Box(
        Modifier
          .padding(
            it,
          )
          .widthIn(max = 360.dp)
          .padding(
            horizontal = 16.dp,
            vertical = 48.dp,
          ),
      ) {
        // One requester serves both fields, since only one branch is composed at a time. It is
        // remembered inside this Box so it survives recomposition.
        val focusRequester = remember { FocusRequester() }
        if (
          state.phoneAuthState is PhoneAuthState.InProgress.VerificationCodeSent ||
          state.phoneAuthState is PhoneAuthState.InProgress.Authenticating ||
          state.phoneAuthState is PhoneAuthState.Complete.Succeeded
        ) {
          // The code field stays editable in VerificationCodeSent and Succeeded and is disabled
          // only while Authenticating. Input is capped at VerificationCodeLength. The onSend
          // handler is empty, so the keyboard's Send key triggers nothing from here.
          TextField(
            value = state.verificationCode,
            onValueChange = {
              state.send(SignInWithPhone.Event.SetVerificationCode(it))
            },
            keyboardOptions = VerificationCodeKeyboardOptions,
            keyboardActions = KeyboardActions(
              onSend = {},
            ),
            modifier = Modifier
              .padding(horizontal = 35.dp)
              .fillMaxWidth()
              .focusRequester(focusRequester),
            enabled = state.phoneAuthState !is PhoneAuthState.InProgress.Authenticating,
            limit = PhoneAuthState.VerificationCodeLength,
          )

          // Called right after the field that carries focusRequester, for the code step.
          RequestFocusEffect(focusRequester)
        } else {
          // The raw text goes back as SetPhoneNumber, but only phoneNumberE164 is used to start
          // authentication. The keyboard's Next key does the same as the Next button and does
          // nothing while phoneNumberE164 is null.
          TextField(
            value = state.phoneNumber,
            onValueChange = {
              state.send(SignInWithPhone.Event.SetPhoneNumber(it))
            },
            label = stringResource(R.string.hint_phone_number),
            keyboardOptions = PhoneKeyboardOptions,
            keyboardActions = KeyboardActions(
              onNext = {
                state.phoneNumberE164?.let { phoneNumber ->
                  state.send(SignInWithPhone.Event.BeginAuthentication(phoneNumber))
                }
              },
            ),
            modifier = Modifier
              .padding(horizontal = 35.dp)
              .fillMaxWidth()
              .focusRequester(focusRequester),
            enabled = state.phoneAuthState !is PhoneAuthState.InProgress,
          )

          // This is the number step's own focus request, matching the one in the code branch.
          RequestFocusEffect(focusRequester)
        }
      }
    },
  )
}

/**
 * With no argument, the preview renders State.EMPTY, which is the number step.
 */
@ScreenPreviews
@Composable
public fun SignInWithPhoneContentPreview(
  state: SignInWithPhone.State = SignInWithPhone.State.EMPTY,
) {
  PreviewSurface {
    SignInWithPhoneContent(state = state)
  }
}

/**
 * Phone keypad with a Next action, which the phone field's onNext handler uses to begin
 * authentication.
 */
private val PhoneKeyboardOptions =
  KeyboardOptions.Default.copy(
    capitalization = KeyboardCapitalization.None,
    autoCorrectEnabled = false,
    keyboardType = KeyboardType.Phone,
    imeAction = ImeAction.Next,
  )

/**
 * Same keypad as the phone field, but with a Send action, whose handler on the code field is
 * empty.
 */
private val VerificationCodeKeyboardOptions =
  KeyboardOptions.Default.copy(
    capitalization = KeyboardCapitalization.None,
    autoCorrectEnabled = false,
    keyboardType = KeyboardType.Phone,
    imeAction = ImeAction.Send,
  )
