/*
 * Renders the account settings screen from a Settings.State and turns each user action into a
 * Settings.Event sent through state.send. SettingsContent builds one lazy list. Its rows appear or
 * hide according to the current sign-in method, the linked methods and the flags on the state.
 * Three local booleans decide whether the sign-out, unlink-phone or delete-account confirmation
 * dialog is shown. Password-reset and email-verification results arrive as state values, and
 * effects report them as a toast on success or a banner on failure. The dialogs and previews below
 * are driven only by their callbacks and arguments.
 */
package fm.here.ui.features.settings

import android.widget.Toast
import androidx.annotation.StringRes
import androidx.compose.foundation.combinedClickable
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.material3.Icon
import androidx.compose.material3.LocalContentColor
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.hapticfeedback.HapticFeedbackType
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalHapticFeedback
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.slack.circuit.runtime.ui.Ui
import fm.here.base.data.AppVersion.Companion.toAppVersion
import fm.here.base.data.BuildConfig
import fm.here.core.features.auth.data.SignInMethod
import fm.here.core.features.auth.data.User
import fm.here.core.notification.NotificationManager
import fm.here.design.components.AlertDialog
import fm.here.design.components.AlertDialogButton
import fm.here.design.components.AlertDialogButtonStyle
import fm.here.design.components.ClickableRow
import fm.here.design.components.Scaffold
import fm.here.design.components.StaticRow
import fm.here.design.components.Text
import fm.here.design.components.TopBar
import fm.here.design.components.rememberBannerState
import fm.here.design.padding.PaddingValuesSides
import fm.here.design.padding.take
import fm.here.design.theme.Icons
import fm.here.design.theme.Images
import fm.here.design.theme.PreviewSurface
import fm.here.design.util.ScreenPreviews
import fm.here.ui.R
import kotlinx.coroutines.delay
import kotlinx.coroutines.withTimeout

/** Screen-rendering half of [Settings]. */
object SettingsUi : Ui<Settings.State> {
  @Composable
  override fun Content(
    state: Settings.State,
    modifier: Modifier,
  ) {
    // Circuit's Ui entry point only forwards here; SettingsContentPreview calls SettingsContent
    // directly with a hand-built state.
    SettingsContent(state, modifier)
  }
}

@Composable
fun SettingsContent(
    state: Settings.State,
    modifier: Modifier = Modifier
) {
    val context = LocalContext.current
    val haptic = LocalHapticFeedback.current
    // The dialog flags live in remember, so they survive recomposition but start again as false
    // after a configuration change; a row's click sets each flag and the dialog's dismiss callback
    // clears it.
    var showSignOutDialog by remember { mutableStateOf(false) }
    if (showSignOutDialog) {
        SignOutConfirmationDialog(
            onConfirm = { state.send(Settings.Event.SignOut) },
            onDismiss = { showSignOutDialog = false }
        )
    }
    var showUnlinkPhoneDialog by remember { mutableStateOf(false) }
    if (showUnlinkPhoneDialog) {
        // Confirming clears the flag before sending UnlinkPhone, so the dialog closes at once; the
        // body text is the phone-specific unlink string.
        UnlinkConfirmationDialog(
            R.string.settings_unlink_phone_text,
            onConfirm = {
                showUnlinkPhoneDialog = false
                state.send(Settings.Event.UnlinkPhone)
            }, onDismiss = { showUnlinkPhoneDialog = false }
        )
    }
    var showDeleteAccountDialog by remember { mutableStateOf(false) }
    if (showDeleteAccountDialog) {
        DeleteAccountConfirmationDialog(
            onConfirm = { state.send(Settings.Event.DeleteAccount) },
            onDismiss = { showDeleteAccountDialog = false }
        )
    }
    // One banner state is shared by the Scaffold, which displays it, and by both result effects
    // below, which post failure messages to it.
    val bannerState = rememberBannerState()

    // The strings are resolved here during composition because stringResource is composable and
    // cannot be called inside the LaunchedEffect coroutine.
    val passwordResetFailed = stringResource(R.string.settings_reset_password_failed)
    val passwordResetSent = stringResource(R.string.settings_reset_password_sent)
    // Keyed on the reset state, the effect restarts only when that value changes; e.g. NotStarted
    // to Success shows one long toast, and later recompositions that still see Success show
    // nothing more; values other than Success and Failure do nothing.
    LaunchedEffect(state.passwordResetState) {
        if (state.passwordResetState == Settings.State.PasswordResetState.Success) {
            Toast.makeText(context, passwordResetSent, Toast.LENGTH_LONG).show()
        } else if (state.passwordResetState == Settings.State.PasswordResetState.Failure) {
            // The failure banner is shown for at most five seconds
            withTimeout(5000L) {
                // If show is still running after 5000 ms, withTimeout cancels it with a
                // TimeoutCancellationException, which as a CancellationException ends the effect's
                // coroutine without crashing.
                bannerState.show(passwordResetFailed)
            }
        }
    }

    val verifyEmailFailed = stringResource(R.string.settings_verify_email_failed)
    val verifyEmailSent = stringResource(R.string.settings_verify_email_sent)
    // This mirrors the reset effect but is keyed on the verification state, so the two results can
    // be reported independently.
    LaunchedEffect(state.verifyEmailState) {
        if (state.verifyEmailState == Settings.State.VerifyEmailState.Success) {
            Toast.makeText(context, verifyEmailSent, Toast.LENGTH_LONG).show()
        } else if (state.verifyEmailState == Settings.State.VerifyEmailState.Failure) {
            // The failure banner is shown for at most five seconds
            withTimeout(5000L) {
                bannerState.show(verifyEmailFailed)
            }
        }
    }

    // The Scaffold's top padding is applied to the list as a modifier, so the list never draws
    // into that area; bottom and horizontal padding go in as contentPadding, so rows scroll
    // beneath those edges while the last row can still scroll fully into view.
    Scaffold(
        topBar = { contentPadding ->
            TopBar(
                title = stringResource(R.string.settings_title),
                onBackClick = { state.send(Settings.Event.GoBack) },
                modifier = Modifier.padding(contentPadding)
            )
        },
        modifier = modifier,
        bannerState = bannerState) { contentPadding ->
        LazyColumn(
            modifier = Modifier.padding(contentPadding.take(PaddingValuesSides.Top)),
            contentPadding = contentPadding.take(
                PaddingValuesSides.Bottom + PaddingValuesSides.Horizontal
            )
        ) {
            item { Spacer(Modifier.height(12.dp)) }
            item {
                // The current sign-in method picks at most one row; both email methods share one
                // row, a missing email or phone number formats as an empty string, and any other
                // method still emits this item but draws nothing.
                when (state.user.currentSignInMethod) {
                    SignInMethod.EMAIL_LINK, SignInMethod.EMAIL_PASSWORD -> {
                        StaticRow(
                            stringResource(
                                R.string.settings_signed_in_with_email_fmt,
                                state.user.email ?: ""
                            ),
                            icon = Icons.emailFilled
                        )
                    }

                    SignInMethod.GOOGLE -> StaticRow(
                        stringResource(
                            R.string.settings_signed_in_with_google_fmt,
                            state.user.email ?: ""
                        ),
                        icon = Images.google
                    )

                    SignInMethod.PHONE -> StaticRow(
                        stringResource(
                            R.string.settings_signed_in_with_phone_fmt,
                            state.formattedPhoneNumber ?: ""
                        ),
                        icon = Icons.phone
                    )

                    else -> Unit
                }
            }

            // The verification row needs a known verification status and email sign-in, and is
            // dropped when SignInMethod.APPLE or SignInMethod.GOOGLE is linked; e.g. an
            // email-password user with isEmailVerified false and neither linked sees the clickable
            // verify row.
            if (state.user.isEmailVerified != null
                && state.userSignedInWithEmail
                && !state.userHasLinked(SignInMethod.APPLE)
                && !state.userHasLinked(SignInMethod.GOOGLE)
            ) {
                item {
                    if (state.user.isEmailVerified == true) {
                        StaticRow(stringResource(R.string.settings_verified_email))
                    } else {
                        // The row is enabled only while the verify state is NotStarted, so after
                        // one tap it stays disabled until the state returns to NotStarted.
                        ClickableRow(
                            stringResource(R.string.settings_verify_email),
                            onClick = { state.send(Settings.Event.VerifyEmail) },
                            iconPainter = Icons.email,
                            enabled = state.verifyEmailState == Settings.State.VerifyEmailState.NotStarted
                        )
                    }
                }
            }

            // This row is shown only when email is linked but is not the current method; the
            // address is left out when the current method canSignInWithEmailLink and included
            // otherwise.
            if (state.userHasLinkedEmail && !state.userSignedInWithEmail) {
                item {
                    StaticRow(
                        text = if (state.user.currentSignInMethod.canSignInWithEmailLink) {
                            stringResource(R.string.settings_linked_to_email)
                        } else {
                            stringResource(
                                R.string.settings_linked_to_email_fmt,
                                state.user.email.toString()
                            )
                        },
                        icon = Icons.emailFilled
                    )
                }
            }

            // The row needs a non-null email, which is captured into the ResetPassword event, and
            // userCanResetEmailPassword; like the verify row, it is enabled only while the reset
            // state is NotStarted.
            state.user.email?.let { email ->
                if (state.userCanResetEmailPassword()) {
                    item {
                        ClickableRow(
                            stringResource(R.string.settings_reset_password),
                            onClick = { state.send(Settings.Event.ResetPassword(email)) },
                            iconPainter = Icons.email,
                            enabled = state.passwordResetState == Settings.State.PasswordResetState.NotStarted
                        )
                    }
                }
            }

            if (state.userHasLinked(SignInMethod.GOOGLE)) {
                // The address is left out of this row when the current method
                // canSignInWithEmailLink or userHasLinkedEmail is true, and shown otherwise; the
                // SignInMethod.APPLE row below uses the same rule.
                val skipEmail = state.user.currentSignInMethod.canSignInWithEmailLink
                        || state.userHasLinkedEmail
                item {
                    StaticRow(
                        text = if (skipEmail) {
                            stringResource(R.string.settings_linked_to_google)
                        } else {
                            stringResource(
                                R.string.settings_linked_to_google_fmt,
                                state.user.email.toString()
                            )
                        },
                        icon = Images.google
                    )
                }
            }

            if (state.userHasLinked(SignInMethod.APPLE)) {
                item {
                    val skipEmail = state.user.currentSignInMethod.canSignInWithEmailLink
                            || state.userHasLinkedEmail
                    StaticRow(
                        text = if (skipEmail) {
                            stringResource(R.string.settings_linked_to_apple)
                        } else {
                            stringResource(
                                R.string.settings_linked_to_apple_fmt,
                                state.user.email.toString()
                            )
                        },
                        icon = Images.apple
                    )
                }
            }

            // A linked phone gets a row where a plain tap does nothing and a long press gives
            // haptic feedback and opens the unlink dialog. Otherwise the add-phone row appears
            // only when canAddPhone holds and phone is not the current method. So a user who
            // signed in by phone without a linked phone sees only the top row for phone.
            if (state.userHasLinked(SignInMethod.PHONE)) {
                item {
                    StaticRow(
                        stringResource(
                            R.string.settings_linked_to_phone_fmt,
                            state.formattedPhoneNumber ?: ""
                        ),
                        Modifier.combinedClickable(
                            onClick = {},
                            onLongClick = {
                                haptic.performHapticFeedback(HapticFeedbackType.LongPress)
                                showUnlinkPhoneDialog = true
                            }
                        ),
                        Icons.phone
                    )
                }
            } else if (state.canAddPhone && state.user.currentSignInMethod != SignInMethod.PHONE) {
                item {
                    ClickableRow(
                        text = stringResource(R.string.add_phone_number_row),
                        onClick = { state.send(Settings.Event.AddPhone) },
                        iconPainter = Icons.arrowForward
                    )
                }
            }
            // The sign-out row only raises the dialog flag; SignOut is sent from the dialog's
            // confirm button.
            item {
                ClickableRow(
                    stringResource(R.string.settings_sign_out),
                    onClick = { showSignOutDialog = true },
                    iconPainter = Icons.signOut
                )
            }
            if (state.canDeleteAccount) {
                item {
                    ClickableRow(
                        stringResource(R.string.settings_delete_account),
                        onClick = { showDeleteAccountDialog = true },
                        iconPainter = Icons.deleteForever
                    )
                }
            }
            item { Spacer(Modifier.height(12.dp)) }
            item {
                StaticRow(
                    text = stringResource(R.string.settings_version_fmt, state.buildConfig.appVersion.toString()) + "\n" + when (state.buildConfig.signedBy) {
                        BuildConfig.SignedBy.GOOGLE_PLAY_STORE -> "Google Play Store"
                        BuildConfig.SignedBy.GOOGLE_PLAY_STORE_INTERNAL_APP_SHARING -> "Google Play Store (internal app sharing)"
                        BuildConfig.SignedBy.AMAZON_APP_STORE -> "Amazon Appstore"
                        BuildConfig.SignedBy.RELEASE -> "(release build)"
                        BuildConfig.SignedBy.DEBUG -> "(debug build)"
                        BuildConfig.SignedBy.UNKNOWN -> "(unknown)"
                    },
                    icon = Images.here
                )
            }
            if (state.showLegalLinks) {
                item {
                    ClickableRow(
                        stringResource(R.string.settings_terms_of_service),
                        onClick = { state.send(Settings.Event.GoToTermsOfService) },
                        iconPainter = Icons.launch
                    )
                }
                item {
                    ClickableRow(
                        stringResource(R.string.settings_privacy_policy),
                        onClick = { state.send(Settings.Event.GoToPrivacyPolicy) },
                        iconPainter = Icons.launch
                    )
                }
            }
            // The header and each advanced row have separate flags, so rows can appear without the
            // header; the header's spacer and text share one lazy item.
            if (state.showAdvancedHeader) {
                item {
                    Spacer(Modifier.height(12.dp))
                    Text("Advanced", color = LocalContentColor.current)
                }
            }
            if (state.showAdvancedContacts) {
                advancedItem("Contacts") { state.send(Settings.Event.AdvancedClickEvent.OnContactsClick) }
            }
            if (state.showAdvancedCrashDummy) {
                advancedItem("Crash Dummy") { state.send(Settings.Event.AdvancedClickEvent.OnCrashDummyClick) }
            }
            if (state.showAdvancedDynamicConfig) {
                advancedItem("Dynamic Config") { state.send(Settings.Event.AdvancedClickEvent.OnDynamicConfigClick) }
            }
            if (state.showAdvancedEnvironment) {
                advancedItem("Environment: ${state.environmentName}") { state.send(Settings.Event.AdvancedClickEvent.OnEnvironmentClick) }
            }
            if (state.showAdvancedFeatureFlags) {
                advancedItem("Feature Flags") { state.send(Settings.Event.AdvancedClickEvent.OnFeatureFlagsClick) }
            }
            if (state.showAdvancedImageCache) {
                advancedItem("Image Cache") { state.send(Settings.Event.AdvancedClickEvent.OnImageCacheClick) }
            }
            if (state.showAdvancedLogcat) {
                advancedItem("Logcat") { state.send(Settings.Event.AdvancedClickEvent.OnLogcatClick) }
            }
            if (state.showAdvancedNotification) {
                advancedItem("Notifications: ${state.notificationManagerState}") {
                    state.send(
                        Settings.Event.AdvancedClickEvent.OnNotificationCLick
                    )
                }
            }
            if (state.showAdvancedStoredPrefs) {
                advancedItem("Stored Prefs") { state.send(Settings.Event.AdvancedClickEvent.OnStoredPrefsClick) }
            }
        }
    }
}

/**
 * Each advanced row is its own lazy item with the forward-arrow icon, and its label is the literal
 * name passed in rather than a string resource.
 */
private fun LazyListScope.advancedItem(name: String, onClick: () -> Unit) {
    item { ClickableRow(name, onClick = onClick, iconPainter = Icons.arrowForward) }
}

@Composable
fun SignOutConfirmationDialog(onConfirm: () -> Unit, onDismiss: () -> Unit) {
    // The confirm button is emphasized and reuses the sign-out label; onDismissRequest and the
    // dismiss button both call onDismiss.
    AlertDialog(
        onDismissRequest = onDismiss,
        icon = { Icon(Icons.signOut, contentDescription = null) },
        confirmButton = {
            AlertDialogButton(
                stringResource(R.string.settings_sign_out),
                onConfirm,
                style = AlertDialogButtonStyle.Emphasized
            )
        },
        dismissButton = {
            AlertDialogButton(
                stringResource(R.string.settings_sign_out_dismiss),
                onDismiss
            )
        },
        text = { Text(stringResource(R.string.settings_sign_out_text)) }
    )
}

@Composable
fun DeleteAccountConfirmationDialog(onConfirm: () -> Unit, onDismiss: () -> Unit) {
    // The countdown state is remembered inside the confirm-button slot, so it starts at 10 each
    // time the dialog enters composition. The Unit-keyed effect runs once and lowers the count by
    // one every 1000 ms. The button therefore shows 10, 9 … 1 in its loading state and, after
    // about ten seconds, becomes the enabled delete label.
    AlertDialog(
        onDismissRequest = onDismiss,
        icon = { Icon(Icons.deleteForever, contentDescription = null) },
        confirmButton = {
            val countDownState = remember { mutableIntStateOf(10) }
            // The delete button only becomes enabled once the countdown reaches zero
            LaunchedEffect(Unit) {
                // The loop stops at zero, and LaunchedEffect cancels it when the dialog leaves
                // composition, so closing the dialog early stops the ticking.
                while (countDownState.intValue > 0) {
                    delay(1000L)
                    countDownState.intValue -= 1
                }
            }
            AlertDialogButton(
                countDownState.intValue.let { countDown ->
                    if (countDown > 0) "$countDown" else stringResource(R.string.settings_delete_account)
                },
                onConfirm,
                enabled = countDownState.intValue == 0,
                loading = countDownState.intValue > 0,
                style = AlertDialogButtonStyle.Destructive
            )
        },
        dismissButton = {
            AlertDialogButton(
                stringResource(R.string.settings_sign_out_dismiss),
                onDismiss
            )
        },
        text = { Text(stringResource(R.string.settings_delete_account_text)) }
    )
}

@Composable
fun UnlinkConfirmationDialog(@StringRes textRes: Int, onConfirm: () -> Unit, onDismiss: () -> Unit) {
    // The dismiss label reuses the sign-out dialog's dismiss string, and the body comes from
    // textRes, so one destructive dialog can carry different unlink messages.
    AlertDialog(
        onDismissRequest = onDismiss,
        confirmButton = {
            AlertDialogButton(
                stringResource(R.string.settings_unlink),
                onConfirm,
                style = AlertDialogButtonStyle.Destructive
            )
        },
        dismissButton = {
            AlertDialogButton(
                stringResource(R.string.settings_sign_out_dismiss),
                onDismiss
            )
        },
        text = { Text(stringResource(textRes)) }
    )
}

@ScreenPreviews
@Composable
fun SettingsContentPreview(
    state: Settings.State = Settings.State.EMPTY.copy(
        buildConfig = BuildConfig.EMPTY.copy(
            appVersion = "1.2.3.4".toAppVersion(),
            signedBy = BuildConfig.SignedBy.RELEASE
        ),
        environmentName = "Example",
        notificationManagerState = NotificationManager.State.NotSupported,
        user = User.EMPTY.copy(
            email = "user@example.com",
            currentSignInMethod = SignInMethod.GOOGLE,
            linkedSignInMethods = setOf(SignInMethod.APPLE)
        ),
        showLegalLinks = true,
        showAdvancedContacts = true,
        showAdvancedCrashDummy = true,
        showAdvancedDynamicConfig = true,
        showAdvancedEnvironment = true,
        showAdvancedFeatureFlags = true,
        showAdvancedImageCache = true,
        showAdvancedLogcat = true,
        showAdvancedNotification = true,
        showAdvancedStoredPrefs = true
    )
) {
    PreviewSurface {
        SettingsContent(state)
    }
}

/**
 * Each of these wraps one dialog in PreviewSurface with no-op callbacks.
 */
@Suppress("UNUSED")
@Composable
private fun SignOutConfirmationDialogPreview() {
    PreviewSurface {
        SignOutConfirmationDialog({}, {})
    }
}

@Suppress("UNUSED")
@Composable
private fun DeleteAccountConfirmationDialogPreview() {
    PreviewSurface {
        DeleteAccountConfirmationDialog({}, {})
    }
}

@Suppress("UNUSED")
@Composable
private fun UnlinkConfirmationDialogPreview() {
    PreviewSurface {
        UnlinkConfirmationDialog(R.string.settings_unlink_phone_text, {}, {})
    }
}
