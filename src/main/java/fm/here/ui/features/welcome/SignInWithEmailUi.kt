/*
 * Draws the email sign-in and sign-up screen from a State, and turns user input into events sent
 * back through state.send. The form grows in steps driven by state.signInMethods. While methods
 * are null only the email field shows. An empty set adds a name field, then a password once the
 * name is accepted. A set containing EMAIL_PASSWORD adds a password field, and link-capable
 * methods add a send-link button. The bottom button and the keyboard actions share one routine
 * that picks the next event from the state's flags, and errors in the state are shown as a banner.
 */
package fm.here.ui.features.welcome

import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.layout.wrapContentSize
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.scale
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.input.KeyboardCapitalization
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.text.input.TextFieldValue
import androidx.compose.ui.text.input.VisualTransformation
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.airbnb.lottie.compose.LottieAnimation
import com.airbnb.lottie.compose.LottieCompositionSpec
import com.airbnb.lottie.compose.animateLottieCompositionAsState
import com.airbnb.lottie.compose.rememberLottieComposition
import com.slack.circuit.runtime.ui.Ui
import fm.here.core.data.immutableListOf
import fm.here.core.data.immutableSetOf
import fm.here.core.features.auth.data.SignInMethod
import fm.here.design.components.Button
import fm.here.design.components.ButtonV1SizeModifier
import fm.here.design.components.Icon
import fm.here.design.components.IconButton
import fm.here.design.components.Scaffold
import fm.here.design.components.SmallButton
import fm.here.design.components.Text
import fm.here.design.components.TextField
import fm.here.design.components.TextFieldStatus
import fm.here.design.components.TopBar
import fm.here.design.components.rememberBannerState
import fm.here.design.theme.ColorPalette
import fm.here.design.theme.Icons
import fm.here.design.theme.PreviewSurface
import fm.here.design.theme.Shapes
import fm.here.design.util.Autofill
import fm.here.design.util.RequestFocusEffect
import fm.here.design.util.ScreenPreviews
import fm.here.ui.R
import kotlinx.coroutines.withTimeout

/**
 * Circuit Ui that only hands the state to SignInWithEmailContent, which the preview also calls
 * directly.
 */
object SignInWithEmailUi : Ui<SignInWithEmail.State> {
    @Composable
    override fun Content(state: SignInWithEmail.State, modifier: Modifier) {
        SignInWithEmailContent(state, modifier)
    }
}

/**
 * Insets 16 * 2 + 3 = 35 dp on each side, then fills the remaining width. It is shared by the
 * inputs and the link button so their edges line up.
 */
private val SignInFieldModifier = Modifier
    .padding(horizontal = 16.dp * 2 + 3.dp)
    .fillMaxWidth()

/**
 * The email keyboard has no capitalisation or autocorrect, and its Next action is wired to
 * onContinue by the email field.
 */
private val EmailKeyboardOptions = KeyboardOptions.Default.copy(
    capitalization = KeyboardCapitalization.None,
    autoCorrectEnabled = false,
    keyboardType = KeyboardType.Email,
    imeAction = ImeAction.Next,
)

/**
 * The password keyboard ends with Done, which PasswordField maps to onContinue.
 */
private val PasswordKeyboardOptions = KeyboardOptions.Default.copy(
    capitalization = KeyboardCapitalization.None,
    autoCorrectEnabled = false,
    keyboardType = KeyboardType.Password,
    imeAction = ImeAction.Done,
)

/**
 * The name keyboard capitalises each word and ends with Done, which triggers onContinue.
 */
private val DisplayNameKeyboardOptions = KeyboardOptions.Default.copy(
    capitalization = KeyboardCapitalization.Words,
    autoCorrectEnabled = false,
    keyboardType = KeyboardType.Text,
    imeAction = ImeAction.Done,
)

@Composable
internal fun SignInWithEmailContent(
    state: SignInWithEmail.State,
    modifier: Modifier = Modifier,
) {
    val send = state.send
    val bannerState = rememberBannerState()
    // Strings are resolved during composition because stringResource is composable and cannot be
    // called inside the LaunchedEffect coroutine below.
    val failedToGetSignInMethods = stringResource(R.string.error_checking_email_failed)
    val failedToSignInMessage = stringResource(R.string.error_sign_in_failed)
    val failedToSignInUnusualActivityMessage =
        stringResource(R.string.error_sign_in_failed_unusual_activity)
    val failedToSignUpMessage = stringResource(R.string.error_sign_up_failed)
    val failedToSignUpUnusualActivityMessage =
        stringResource(R.string.error_sign_up_failed_unusual_activity)
    val failedToSendSignInLink = stringResource(R.string.error_send_sign_in_link_failed)
    // Keyed on the error, so the effect runs once per distinct error value. An equal error does
    // not relaunch it, and a new error cancels the banner still in progress.
    LaunchedEffect(state.error) {
        if (state.error != null) {
            // Caps the banner call at 5000 ms. When time runs out, withTimeout throws a
            // cancellation exception that ends this effect's coroutine.
            withTimeout(5000) {
                showSignInErrorBanner(
                    state,
                    bannerState,
                    failedToGetSignInMethods,
                    failedToSignUpUnusualActivityMessage,
                    failedToSignInUnusualActivityMessage,
                    failedToSignUpMessage,
                    failedToSignInMessage,
                    failedToSendSignInLink,
                )
            }
        }
    }
    // Sends exactly one event, chosen by checking the flags in this order; if none is set, nothing
    // is sent. As a local function it reads the state of this composition, which is why the
    // callbacks that call it are remembered with state as a key.
    fun onContinue() {
        when {
            state.nextToGetProviderIds -> send(SignInWithEmail.Event.GetSignInMethods)
            state.nextToSignIn -> send(SignInWithEmail.Event.SignIn)
            state.nextToAcceptDisplayName -> send(SignInWithEmail.Event.AcceptDisplayName)
            state.nextToSignUp -> send(SignInWithEmail.Event.SignUp)
        }
    }
    Scaffold(
        topBar = { contentPadding ->
            TopBar(
                title = stringResource(
                    if (state.signInMethods?.isEmpty() == true) {
                        R.string.sign_up_email_title
                    } else {
                        R.string.sign_in_email_title
                    }
                ),
                onBackClick = remember(send) { { send(SignInWithEmail.Event.GoBack) } },
                actions = {
                    if (state.environmentName != null) {
                        // Shown only when an environment name is set. It carries a 16 dp spacer so
                        // it does not sit against the bar's edge.
                        SmallButton(
                            text = state.environmentName,
                            onClick = remember(send) {
                                { send(SignInWithEmail.Event.OnAdvancedEnvironmentClick) }
                            },
                            color = ColorPalette.hereLime,
                            contentColor = ColorPalette.herePurple,
                        )

                        Spacer(modifier = Modifier.size(16.dp))
                    }
                },
                modifier = Modifier.padding(contentPadding),
            )
        },
        bannerState = bannerState,
        bottomBar = { contentPadding ->
            Box(
                modifier = Modifier
                    .padding(contentPadding)
                    .padding(horizontal = 16.dp, vertical = 16.dp)
                    .padding(bottom = 16.dp),
                contentAlignment = Alignment.Center,
            ) {
                // Enabled by canContinue and showing progress while inProgress. The callback is
                // re-remembered whenever state or send changes, so it never calls an onContinue
                // bound to an older state.
                Button(
                    onClick = remember(state, send) { { onContinue() } },
                    progressIndicator = state.inProgress,
                    enabled = state.canContinue,
                    modifier = ButtonV1SizeModifier,
                ) {
                    Text(
                        text = stringResource(
                            when {
                                // Sign-in is checked before sign-up, and any other step reads
                                // Next. For example, an accepted display name with nextToSignIn
                                // false gives the sign-up label.
                                state.nextToSignIn -> R.string.welcome_button_sign_in
                                state.isDisplayNameAccepted -> R.string.welcome_button_sign_up
                                else -> R.string.button_next
                            }
                        ),
                    )
                }
            }
        },
        modifier = modifier,
    ) { contentPadding ->
        Box(
            modifier = Modifier.padding(contentPadding),
            contentAlignment = Alignment.TopStart,
        ) {
            // Centred, capped at 360 dp wide and vertically scrollable, so the form stays
            // reachable on short screens or with the keyboard open.
            Column(
                modifier = Modifier
                    .align(Alignment.Center)
                    .fillMaxHeight()
                    .verticalScroll(rememberScrollState())
                    .widthIn(max = 360.dp)
                    .padding(horizontal = 16.dp, vertical = 48.dp),
                horizontalAlignment = Alignment.CenterHorizontally,
            ) {
                // Remembered so the same requester stays attached to the email field across
                // recompositions.
                val emailFocusRequester = remember { FocusRequester() }
                // The email becomes read-only once signInMethods is non-null. Every field here is
                // disabled while a request is in progress.
                TextField(
                    value = state.email,
                    onValueChange = { send(SignInWithEmail.Event.SetEmail(it)) },
                    readOnly = state.signInMethods != null,
                    enabled = !state.inProgress,
                    status = when {
                        // The error appears only for non-empty text that fails validation, so an
                        // empty field never shows the invalid-email message.
                        state.email.text.isNotEmpty() && !state.isEmailValid -> TextFieldStatus.Error(
                            stringResource(R.string.error_invalid_email),
                        )

                        else -> TextFieldStatus.Default
                    },
                    label = stringResource(R.string.hint_email),
                    keyboardActions = KeyboardActions(
                        onNext = remember(state, send) { { onContinue() } },
                    ),
                    keyboardOptions = EmailKeyboardOptions,
                    autofillTypes = immutableListOf(Autofill.EmailAddress),
                    modifier = SignInFieldModifier.then(Modifier.focusRequester(emailFocusRequester)),
                )
                RequestFocusEffect(emailFocusRequester)
                when {
                    // Sign-up path: only an empty, non-null method set shows the name field. The
                    // password field appears only after the name is accepted.
                    state.signInMethods?.isEmpty() == true -> {
                        val displayNameFocusRequester = remember { FocusRequester() }
                        TextField(
                            value = state.displayName,
                            onValueChange = { send(SignInWithEmail.Event.SetDisplayName(it)) },
                            enabled = !state.inProgress,
                            label = stringResource(R.string.hint_name),
                            keyboardActions = KeyboardActions(
                                onDone = remember(state, send) { { onContinue() } },
                            ),
                            keyboardOptions = DisplayNameKeyboardOptions,
                            autofillTypes = immutableListOf(Autofill.FullName),
                            limit = 50,
                            modifier = SignInFieldModifier.then(
                                Modifier.focusRequester(displayNameFocusRequester),
                            ),
                        )
                        RequestFocusEffect(displayNameFocusRequester)
                        if (state.isDisplayNameAccepted) {
                            // This password field always asks for focus, since it is composed only
                            // once the name has been accepted.
                            PasswordField(
                                requestFocus = true,
                                enabled = !state.inProgress,
                                value = state.password,
                                onValueChange = { send(SignInWithEmail.Event.SetPassword(it)) },
                                onContinue = { onContinue() },
                            )
                        }
                    }

                    else -> Unit
                }
                // False when methods are null. An empty set also fails this check and the
                // EMAIL_PASSWORD check below, so the sign-up path never draws a second password
                // field.
                val canSignInWithEmailLink =
                    state.signInMethods?.any(SignInMethod::canSignInWithEmailLink) == true
                // Sign-in path: a set containing EMAIL_PASSWORD shows the password field. It asks
                // for focus only when no link method is offered; for example, a set holding only
                // EMAIL_PASSWORD gives requestFocus = true.
                if (state.signInMethods?.contains(SignInMethod.EMAIL_PASSWORD) == true) {
                    PasswordField(
                        requestFocus = !canSignInWithEmailLink,
                        enabled = !state.inProgress,
                        value = state.password,
                        onValueChange = { send(SignInWithEmail.Event.SetPassword(it)) },
                        onContinue = { onContinue() },
                    )
                }
                if (canSignInWithEmailLink) {
                    // With both password and link sign-in available, an "or" divider separates the
                    // password field from the link button. With link sign-in alone, the button
                    // appears by itself.
                    if (state.signInMethods?.contains(SignInMethod.EMAIL_PASSWORD) == true) {
                        SignInWithEmailLinkOrLabel()
                        Spacer(modifier = Modifier.size(20.dp))
                    }
                    // Disabled while a request is in progress. Its click sends SendSignInLink
                    // directly rather than going through onContinue.
                    SignInWithEmailLinkButton(
                        enabled = !state.inProgress,
                        onClick = remember(send) { { send(SignInWithEmail.Event.SendSignInLink) } },
                    )
                }
                Spacer(modifier = Modifier.weight(1f))
            }
        }
    }
}

/**
 * Password input with a trailing eye toggle that switches between masked and plain text. The
 * toggle state lives only in this composable and starts masked each time the field enters
 * composition. Done runs onContinue, and focus is requested only when requestFocus is true.
 */
@Composable
private fun PasswordField(
    requestFocus: Boolean,
    enabled: Boolean,
    value: TextFieldValue,
    onValueChange: (TextFieldValue) -> Unit,
    onContinue: () -> Unit,
    modifier: Modifier = Modifier,
) {
    val focusRequester = remember { FocusRequester() }
    var showPassword by remember { mutableStateOf(false) }
    TextField(
        value = value,
        onValueChange = onValueChange,
        enabled = enabled,
        label = stringResource(R.string.hint_password),
        keyboardActions = KeyboardActions(onDone = remember(onContinue) { { onContinue() } }),
        keyboardOptions = PasswordKeyboardOptions,
        trailingIcon = {
            IconButton(
                onClick = remember { { showPassword = !showPassword } },
            ) {
                Icon(
                    painter = when {
                        // Shows the hide icon while the text is visible and the show icon while it
                        // is masked.
                        showPassword -> Icons.passwordHide
                        else -> Icons.passwordShow
                    },
                    contentDescription = null,
                )
            }
        },
        visualTransformation = when {
            // PasswordVisualTransformation masks every character only on screen; the value passed
            // to onValueChange is unchanged.
            showPassword -> VisualTransformation.None
            else -> PasswordVisualTransformation()
        },
        autofillTypes = immutableListOf(Autofill.Password),
        modifier = Modifier
            .then(modifier)
            .then(SignInFieldModifier)
            .then(Modifier.focusRequester(focusRequester)),
    )
    if (requestFocus) {
        RequestFocusEffect(focusRequester)
    }
}

@Composable
private fun SignInWithEmailLinkOrLabel() {
    // Divider reading "or" between two chevron animations. One composition and one progress value
    // drive both, so they stay in step, and the right-hand one is flipped horizontally.
    Row(
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.Top,
        modifier = Modifier,
    ) {
        // Loads the raw resource asynchronously. chevrons.value stays null until it is ready, and
        // LottieAnimation draws nothing until then.
        val chevrons = rememberLottieComposition(
            spec = LottieCompositionSpec.RawRes(R.raw.lottie_chevrons),
        )
        // Int.MAX_VALUE is the value the Lottie Compose API treats as looping forever.
        val chevronsProgress by animateLottieCompositionAsState(
            composition = chevrons.value,
            iterations = Int.MAX_VALUE,
        )
        LottieAnimation(
            composition = chevrons.value,
            progress = { chevronsProgress },
            modifier = Modifier
                .wrapContentSize()
                .align(Alignment.CenterVertically),
        )
        // The label is drawn at 75% opacity through a graphics layer.
        Text(
            text = stringResource(R.string.welcome_sign_in_with_email_link_or),
            fontSize = 12.sp,
            fontWeight = FontWeight.W800,
            modifier = Modifier
                .padding(horizontal = 8.dp)
                .graphicsLayer { alpha = 0.75f },
        )
        // Mirrored horizontally.
        LottieAnimation(
            composition = chevrons.value,
            progress = { chevronsProgress },
            modifier = Modifier
                .wrapContentSize()
                .align(Alignment.CenterVertically)
                .scale(-1f, 1f),
        )
    }
}

/**
 * Pill-shaped, outlined button built from a Row. The border is drawn before the clip, and the clip
 * comes before clickable so the ripple stays inside the pill. Padding comes last, so the whole
 * padded area responds to taps and is exposed with the Button role.
 */
@Composable
private fun SignInWithEmailLinkButton(
    enabled: Boolean,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
) {
    Row(
        horizontalArrangement = Arrangement.Center,
        verticalAlignment = Alignment.Top,
        modifier = Modifier
            .then(modifier)
            .then(SignInFieldModifier)
            .border(
                width = 2.dp,
                color = ColorPalette.faintWhite,
                shape = Shapes.pill,
            )
            .clip(Shapes.pill)
            .clickable(
                enabled = enabled,
                role = Role.Button,
                onClick = onClick,
            )
            .padding(16.dp),
    ) {
        // Loads the same way as the chevrons, drawing nothing until the composition is ready, then
        // loops forever at 24 dp.
        val sparkles = rememberLottieComposition(
            spec = LottieCompositionSpec.RawRes(R.raw.lottie_sparkles),
        )
        val sparklesProgress by animateLottieCompositionAsState(
            composition = sparkles.value,
            iterations = Int.MAX_VALUE,
        )
        LottieAnimation(
            composition = sparkles.value,
            progress = { sparklesProgress },
            modifier = Modifier
                .size(24.dp)
                .align(Alignment.CenterVertically),
        )
        Spacer(modifier = Modifier.size(8.dp))
        // The text wraps to at most three lines.
        Text(
            text = stringResource(R.string.welcome_sign_in_with_email_link),
            color = ColorPalette.white,
            fontSize = 14.sp,
            fontWeight = FontWeight.W600,
            maxLines = 3,
            modifier = Modifier.align(Alignment.CenterVertically),
        )
    }
}

/**
 * Preview of the password step: a sample email with only EMAIL_PASSWORD, so the password field
 * shows and the name field does not. isDisplayNameAccepted only affects the button label here,
 * since the name field needs an empty method set.
 */
@ScreenPreviews
@Composable
fun SignInWithEmailContentPreview(
    state: SignInWithEmail.State = SignInWithEmail.State.EMPTY.copy(
        email = TextFieldValue(
            text = "test@mail.example",
        ),
        signInMethods = immutableSetOf(
            SignInMethod.EMAIL_PASSWORD,
        ),
        isDisplayNameAccepted = true,
    ),
) {
    PreviewSurface {
        SignInWithEmailContent(
            state = state,
        )
    }
}
