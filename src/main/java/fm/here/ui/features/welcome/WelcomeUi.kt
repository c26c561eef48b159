/*
 * Renders the welcome screen for a Circuit state and turns taps into events sent through
 * state.send, except Google sign-in, which is started on signInWithGoogleState directly.
 * WelcomeContent sets a flag after its first composition, or at once in previews, and passes it to
 * the welcome transition. The transition reveals the title and subtitle at step 1 and the phone,
 * Google and email buttons at steps 2 to 4. An effect keyed on the Google sign-in state forwards a
 * success as an event and shows a banner for failures. SquishySpacer weights let the gaps shrink
 * on short screens before the column starts to scroll.
 */
package fm.here.ui.features.welcome

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.painter.Painter
import androidx.compose.ui.platform.LocalInspectionMode
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.slack.circuit.runtime.ui.Ui
import fm.here.core.features.auth.data.isUnusualActivity
import fm.here.design.components.Button
import fm.here.design.components.DefaultGradientBackground
import fm.here.design.components.Icon
import fm.here.design.components.Scaffold
import fm.here.design.components.SmallButton
import fm.here.design.components.Text
import fm.here.design.components.ButtonV1SizeModifier
import fm.here.design.components.rememberBannerState
import fm.here.design.theme.ColorPalette
import fm.here.design.theme.Icons
import fm.here.design.theme.Images
import fm.here.design.theme.PreviewSurface
import fm.here.design.util.ScreenPreviews
import fm.here.ui.R
import kotlinx.coroutines.withTimeout

/**
 * Circuit Ui adapter whose Content only forwards to WelcomeContent, so the preview can render the
 * same body without this object.
 */
object WelcomeUi : Ui<Welcome.State> {

  @Composable
  override fun Content(state: Welcome.State, modifier: Modifier) {
    WelcomeContent(state, modifier)
  }
}

@Composable
internal fun WelcomeContent(state: Welcome.State, modifier: Modifier = Modifier) {
    val signInWithGoogleState = state.signInWithGoogleState
    // backgroundLoaded is false on the first composition and true from the next recomposition on,
    // because the LaunchedEffect below runs only after the first frame is composed.
    var trigger by remember { mutableStateOf(false) }
    LaunchedEffect(Unit) {
        trigger = true
    }
    // Effects do not run in static previews, so inspection mode counts as loaded; otherwise a
    // preview would stay in the transition's starting state.
    val isInPreview = LocalInspectionMode.current
    val transition = updateWelcomeTransition(backgroundLoaded = trigger || isInPreview)
    val bannerState = rememberBannerState()
    // Both messages are resolved here because stringResource is a composable call and cannot be
    // made inside the LaunchedEffect coroutine.
    val signInFailedMessage = stringResource(id = R.string.error_sign_in_failed)
    val signInFailedUnusualActivityMessage =
        stringResource(id = R.string.error_sign_in_failed_unusual_activity)

    // Keyed on currentState, so every state change cancels the running block, including a banner
    // still being shown, and starts it again for the new state.
    LaunchedEffect(key1 = signInWithGoogleState.currentState) {
        val message = when (val currentState = signInWithGoogleState.currentState) {
            is SignInWithGoogleState.State.Complete.Succeeded -> {
                // Success sends the event carrying isLegacy and returns early, so no banner is
                // shown for it.
                state.send(Welcome.Event.SignedInWithGoogle(currentState.isLegacy))
                return@LaunchedEffect
            }
            is SignInWithGoogleState.State.Complete.ConfigNotSupported -> "Sign in with Google not supported in ${currentState.displayName}.\nPlease use email sign in instead."

            is SignInWithGoogleState.State.Complete.Failed -> {
                val authError = currentState.authError
                // An auth error flagged as unusual activity gets its own message; any other
                // failure gets the generic one.
                if (authError.isUnusualActivity()) {
                    signInFailedUnusualActivityMessage
                } else {
                    signInFailedMessage
                }
            }
            else -> null
        }
        // A null message, from any state not matched above, such as one still in progress, shows
        // nothing.
        message?.let {
            // If show has not returned within 5000 ms, withTimeout cancels it with a
            // TimeoutCancellationException, which ends this effect run without crashing.
            withTimeout(5000) {
                bannerState.show(message = it)
            }
        }
    }

    Scaffold(
        modifier = modifier,
        bannerState = bannerState,
        background = DefaultGradientBackground,
        topBar = {
            if (state.environmentName != null) {
                // The environment label is drawn only when environmentName is non-null, inside the
                // top bar's padding and pinned to the top end.
                Box(
                    Modifier.padding(paddingValues = it),
                    contentAlignment = Alignment.TopEnd,
                ) {
                    // When the picker is enabled, the name becomes a tappable button that sends
                    // OnAdvancedEnvironmentClick; otherwise it is plain text.
                    if (state.showEnvironmentPicker) {
                        SmallButton(
                            text = state.environmentName,
                            onClick = {
                                state.send(Welcome.Event.OnAdvancedEnvironmentClick)
                            },
                            color = ColorPalette.hereLime,
                            contentColor = ColorPalette.herePurple,
                        )
                    } else {
                        Text(text = state.environmentName)
                    }
                }
            }
        },

        content = {
            BoxWithConstraints(
                modifier = Modifier
                    .fillMaxSize()
                    .padding(it),
                contentAlignment = Alignment.Center,
            ) {
                // verticalScroll measures the column with unbounded height, so the heightIn cap
                // gives the weighted spacers a finite height to share. With maxHeight 700dp the
                // cap is 700dp; with 400dp it is 480dp, and the extra 80dp scrolls.
                val scroll = rememberScrollState()
                Column(
                    modifier = Modifier
                        .verticalScroll(scroll)
                        .heightIn(max = maxOf(480.dp, maxHeight))
                        .padding(horizontal = 16.dp, vertical = 32.dp),
                    verticalArrangement = Arrangement.Top,
                    horizontalAlignment = Alignment.CenterHorizontally,
                ) {
                    //region Welcome title
                    transition.AnimatedVisibility(step = 1) {
                        Text(
                            text = stringResource(id = R.string.welcome_title),
                            style = WelcomeTitleStyle,
                            color = ColorPalette.white,
                            textAlign = TextAlign.Center,
                            modifier = Modifier,
                        )
                    }
                    //endregion

                    SquishySpacer(desiredHeight = 52.dp)
                    //region Subtitle
                    transition.AnimatedVisibility(step = 1) {
                        Text(
                            text = stringResource(id = R.string.welcome_subtitle),
                            style = WelcomeSubtitleStyle,
                            color = ColorPalette.white,
                            textAlign = TextAlign.Center,
                        )
                    }
                    //endregion

                    SquishySpacer(desiredHeight = 84.dp)

                    // True while Google sign-in is in progress or has succeeded. Every sign-in
                    // button below is disabled while it holds, so no second flow can start.
                    val isKeyboardVisible = signInWithGoogleState.inProgressOrSucceeded

                    //region Sign in with phone
                    if (signInWithGoogleState.isAvailable) {
                        // This button appears under the same isAvailable check as the Google
                        // button, and it reveals at step 2.
                        transition.AnimatedVisibility(step = 2, modifier = Modifier.widthIn(max = MaxButtonWidth)) {
                            // Phone and email sign-in also need accountAccessAvailable. The Google
                            // button does not check it.
                            SignInButton(
                                onClick = {
                                    state.send(Welcome.Event.SignInWithPhone)
                                },
                                text = stringResource(id = R.string.welcome_sign_in_with_phone),
                                icon = Icons.phone,
                                iconTint = ColorPalette.herePurple,
                                modifier = Modifier.fillMaxWidth(),
                                enabled = state.accountAccessAvailable && !isKeyboardVisible,
                            )
                        }
                        // This 24dp gap sits inside the isAvailable branch, so it disappears
                        // together with the button.
                        SquishySpacer(desiredHeight = 24.dp)
                    }
                    //endregion

                    //region Sign in with Google
                    if (signInWithGoogleState.isAvailable) {
                        // The Google button reveals at step 3 and shows its progress indicator for
                        // the same in-progress-or-succeeded state that disables it.
                        transition.AnimatedVisibility(step = 3, modifier = Modifier.widthIn(max = MaxButtonWidth)) {
                            SignInButton(
                                onClick = {
                                    signInWithGoogleState.signIn()
                                },
                                text = stringResource(id = R.string.welcome_sign_in_with_google),
                                icon = Images.google,
                                iconTint = Color.Unspecified,
                                modifier = Modifier.fillMaxWidth(),
                                enabled = !isKeyboardVisible,
                                progressIndicator = signInWithGoogleState.inProgressOrSucceeded
                            )
                        }
                        SquishySpacer(desiredHeight = 24.dp)
                    }
                    //endregion

                    if (!state.accountAccessAvailable) {
                        // While account access is pending, this notice sits above the email button
                        // and explains why phone and email are disabled.
                        Text(
                            text = stringResource(id = R.string.revived_account_access_pending),
                            modifier = Modifier.padding(bottom = 16.dp),
                            textAlign = TextAlign.Center
                        )
                    }

                    //region Sign in with email
                    transition.AnimatedVisibility(step = 4, modifier = Modifier.widthIn(max = MaxButtonWidth)) {
                        // The email button is always present and is the last item revealed, at
                        // step 4.
                        SignInButton(
                            onClick = {
                                state.send(Welcome.Event.SignInWithEmail)
                            },
                            text = stringResource(id = R.string.welcome_sign_in_with_email),
                            icon = Icons.emailFilled,
                            iconTint = ColorPalette.herePurple,
                            modifier = Modifier.fillMaxWidth(),
                            enabled = state.accountAccessAvailable && !isKeyboardVisible,
                        )
                    }
                    //endregion
                }
            }
        }
    )
}

// Takes up to desiredHeight, shrinking down to minHeight when vertical space runs short.
@Composable
private fun ColumnScope.SquishySpacer(desiredHeight: Dp, minHeight: Dp = 4.dp) {
    // The weight equals the desired height in dp, so spacers give up space in proportion: the 52dp
    // and 84dp gaps split any shortfall 52 to 84. fill = false lets each one stay below its share,
    // and heightIn keeps it between minHeight and desiredHeight.
    Box(
        modifier = Modifier
            .heightIn(min = minHeight, max = desiredHeight)
            .weight(desiredHeight.value, fill = false),
        contentAlignment = Alignment.TopStart
    ) {
        // The Spacer fills whatever height the weighted Box settles on.
        Spacer(modifier = Modifier.fillMaxHeight())
    }
}

/**
 * Shared button layout: a 24dp icon, a 12dp gap and a single-line label, all aligned to the start.
 * ButtonV1SizeModifier is chained after the caller's modifier.
 */
@Composable
private fun SignInButton(
    onClick: () -> Unit,
    text: String,
    icon: Painter,
    iconTint: Color,
    modifier: Modifier = Modifier,
    enabled: Boolean = true,
    progressIndicator: Boolean = false,
) {
    Button(
        onClick = onClick,
        modifier = modifier.then(ButtonV1SizeModifier),
        enabled = enabled,
        progressIndicator = progressIndicator,
        arrangement = Arrangement.Start,
    ) {
        Icon(
            painter = icon,
            contentDescription = null,
            modifier = Modifier.size(24.dp),
            tint = iconTint,
        )

        Spacer(modifier = Modifier.width(12.dp))

        Text(
            text = text,
            maxLines = 1,
        )
    }
}

/**
 * Renders with Welcome.State.EMPTY by default; the inspection-mode check in WelcomeContent stands
 * in for the first-frame trigger.
 */
@ScreenPreviews
@Composable
fun WelcomeScreenPreview(state: Welcome.State = Welcome.State.EMPTY) {
    PreviewSurface {
        WelcomeContent(
            state = state,
        )
    }
}

/**
 * Caps the width of each of the three sign-in buttons, which otherwise fill the column.
 */
private val MaxButtonWidth = 270.dp

/**
 * A line height of 45sp, below the 50sp font size, packs the lines of a wrapped title more
 * tightly.
 */
internal val WelcomeTitleStyle = TextStyle(
    fontSize = 50.sp,
    fontWeight = FontWeight.ExtraBold,
    lineHeight = 45.sp,
)

/**
 * Subtitle style used only for the welcome subtitle text above.
 */
internal val WelcomeSubtitleStyle = TextStyle(
    fontSize = 18.sp,
    fontWeight = FontWeight.Medium,
    lineHeight = 24.sp,
)
