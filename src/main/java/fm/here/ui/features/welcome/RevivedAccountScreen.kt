/*
 * Renders the account flow that RevivedAccountManager's state flow drives. Signed in, it shows
 * onboarding or the home screen; otherwise it shows one of four forms: sign-in, sign-up, reset
 * request or reset confirm. The manager's state picks the screen, the busy flag and any message,
 * while this composable keeps the typed text and passes it to the manager call that matches the
 * screen on submit. On first composition it reports that it is ready to draw, then starts the
 * manager. The optional friends, chats, invitations and build-config dependencies go to the home
 * screen, and a pending invitation also adds a hint to the forms.
 */
package fm.here.ui.features.welcome

import androidx.activity.compose.BackHandler
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.imePadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import fm.here.base.data.BuildConfig
import fm.here.core.features.auth.RevivedAccountManager
import fm.here.core.features.auth.RevivedProfileManager
import fm.here.core.features.lobby.RevivedInvitations
import fm.here.core.features.lobby.RevivedRoomsManager
import fm.here.core.features.social.RevivedChatsManager
import fm.here.core.features.social.RevivedFriendsManager
import fm.here.design.components.Button
import fm.here.design.components.Scaffold
import fm.here.design.components.Text
import fm.here.design.components.TextField
import fm.here.ui.R

/**
 * The three required managers are always used, and the nullable ones may be left out. A null
 * invitations hides the invitation hint, and the other nullables reach RevivedHome as they are.
 */
@Composable
fun RevivedAccountScreen(
    manager: RevivedAccountManager,
    rooms: RevivedRoomsManager,
    profiles: RevivedProfileManager,
    invitations: RevivedInvitations? = null,
    friends: RevivedFriendsManager? = null,
    chats: RevivedChatsManager? = null,
    buildConfig: BuildConfig? = null,
    onReadyToDraw: () -> Unit,
) {
    val state by manager.state.collectAsStateWithLifecycle()
    // Keying on state.screen resets the identifier to empty on every screen change.
    // rememberSaveable also lets it survive activity recreation.
    var identifier by rememberSaveable(state.screen) { mutableStateOf("") }
    // Password and code use plain remember, so they are not written to saved instance state and
    // are lost on recreation. Like the identifier, they clear on every screen change.
    var password by remember(state.screen) { mutableStateOf("") }
    var code by remember(state.screen) { mutableStateOf("") }
    // Shared gate for the submit and retry buttons: both need a configured manager and no request
    // in flight.
    val enabled = manager.isConfigured() && !state.busy

    // Keyed on manager, so both calls run once per manager instance, and onReadyToDraw always
    // fires before start.
    LaunchedEffect(manager) {
        onReadyToDraw()
        manager.start()
    }
    // Bind the profile manager to the signed-in account; done before the early return below.
    LaunchedEffect(state.account) { profiles.bind(state.account) }

    // Back from the secondary screens returns to sign-in.
    BackHandler(enabled = !state.busy && state.screen != RevivedAccountManager.Screen.Login && state.screen != RevivedAccountManager.Screen.Account) {
        manager.navigate(RevivedAccountManager.Screen.Login)
    }

    // Copied to a local so the null check below can smart-cast it, which a delegated state
    // property does not allow.
    val account = state.account
    // Only the Account screen with a non-null account leaves the form. Account with a null account
    // falls through and shows the loading indicator below.
    if (state.screen == RevivedAccountManager.Screen.Account && account != null) {
        // Onboarding takes priority over home while state.onboarding is true. Sign-out is offered
        // on home only when the manager is not busy.
        if (state.onboarding) RevivedOnboarding(account, profiles, manager::finishOnboarding)
        else RevivedHome(account, manager, rooms, profiles, friends, chats, invitations, canSignOut = !state.busy, buildConfig = buildConfig)
        return
    }

    // Dispatches on the screen current at click time. Password and code are cleared right after
    // the call, but the identifier is kept, so a failed sign-in leaves it filled for another try.
    val submit: () -> Unit = {
        when (state.screen) {
            RevivedAccountManager.Screen.Login -> manager.login(identifier, password)
            RevivedAccountManager.Screen.Signup -> manager.signup(identifier, password)
            RevivedAccountManager.Screen.ResetRequest -> manager.requestReset(identifier)
            RevivedAccountManager.Screen.ResetConfirm -> manager.confirmReset(code, password)
            RevivedAccountManager.Screen.Account -> Unit
        }
        password = ""
        code = ""
    }

    Scaffold({ RevivedBackdrop() }) { contentPad ->
        Column(
            modifier = Modifier
                .fillMaxSize()
                .padding(contentPad)
                .imePadding()
                .verticalScroll(rememberScrollState())
                .padding(24.dp),
            verticalArrangement = Arrangement.spacedBy(16.dp),
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            Column(Modifier.widthIn(max = 440.dp).fillMaxWidth(), verticalArrangement = Arrangement.spacedBy(16.dp)) {
                Text(stringResource(R.string.revived_account_title), fontSize = 36.sp, fontWeight = FontWeight.Bold)
                Text(
                    stringResource(
                        when (state.screen) {
                            RevivedAccountManager.Screen.Login -> R.string.revived_sign_in
                            RevivedAccountManager.Screen.Signup -> R.string.revived_create_account
                            RevivedAccountManager.Screen.ResetRequest -> R.string.revived_reset_password
                            RevivedAccountManager.Screen.ResetConfirm -> R.string.revived_enter_reset_code
                            RevivedAccountManager.Screen.Account -> R.string.revived_signed_in
                        },
                    ),
                    fontSize = 22.sp,
                )
                // With no configuration the not-connected text shows and enabled stays false,
                // which disables submit and retry.
                if (!manager.isConfigured()) Text(stringResource(R.string.revived_not_connected))
                if (manager.isConfigured() && state.screen == RevivedAccountManager.Screen.Login) Text(stringResource(R.string.revived_password_login_help))
                state.message?.let { Text(it) }
                // The pending invitation flow is collected only when invitations is non-null. The
                // hint appears for any non-null pending value.
                if (invitations?.pending?.collectAsStateWithLifecycle()?.value != null && state.screen != RevivedAccountManager.Screen.Account) Text(stringResource(R.string.revived_invitation_sign_in))

                // Reached only for Account with a null account, where a spinner stands in for the
                // form.
                if (state.screen == RevivedAccountManager.Screen.Account) {
                    RevivedLoading()
                } else {
                    // The identifier field appears on every form screen except ResetConfirm. On
                    // Signup it takes the Gmail label.
                    if (state.screen != RevivedAccountManager.Screen.ResetConfirm) {
                        TextField(
                            value = identifier,
                            onValueChange = { identifier = it },
                            modifier = Modifier.fillMaxWidth(),
                            enabled = !state.busy,
                            label = stringResource(if (state.screen == RevivedAccountManager.Screen.Signup) R.string.revived_gmail else R.string.revived_identifier),
                            keyboardOptions = KeyboardOptions(autoCorrectEnabled = false, keyboardType = KeyboardType.Email),
                        )
                    }
                    if (state.screen == RevivedAccountManager.Screen.ResetConfirm) TextField(
                        value = code,
                        onValueChange = { value -> code = value.filter { it in '0'..'9' }.take(6) },
                        modifier = Modifier.fillMaxWidth(),
                        enabled = !state.busy,
                        label = stringResource(R.string.revived_reset_code),
                        keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.NumberPassword),
                    )
                    // The password field is hidden on ResetRequest. On Signup and ResetConfirm it
                    // is labelled as a new password.
                    if (state.screen != RevivedAccountManager.Screen.ResetRequest) TextField(
                        value = password,
                        onValueChange = { password = it },
                        modifier = Modifier.fillMaxWidth(),
                        enabled = !state.busy,
                        label = stringResource(if (state.screen == RevivedAccountManager.Screen.Login) R.string.revived_password else R.string.revived_new_password),
                        visualTransformation = PasswordVisualTransformation(),
                        keyboardOptions = KeyboardOptions(autoCorrectEnabled = false, keyboardType = KeyboardType.Password),
                    )
                    Button(
                        onClick = submit,
                        modifier = Modifier.fillMaxWidth(),
                        enabled = enabled && when (state.screen) {
                            // Login accepts any non-empty password, but Signup and ResetConfirm
                            // need at least 8 characters, so "abc1234" (7) keeps the button
                            // disabled. ResetConfirm also needs exactly six code digits, which the
                            // filter above caps. Account never reaches this point.
                            RevivedAccountManager.Screen.Login -> identifier.isNotBlank() && password.isNotEmpty()
                            RevivedAccountManager.Screen.Signup -> identifier.isNotBlank() && password.length >= 8
                            RevivedAccountManager.Screen.ResetRequest -> identifier.isNotBlank()
                            RevivedAccountManager.Screen.ResetConfirm -> code.length == 6 && password.length >= 8
                            RevivedAccountManager.Screen.Account -> false
                        },
                        progressIndicator = state.busy,
                    ) {
                        // The else branch labels ResetConfirm, the only other screen that shows
                        // this button.
                        Text(
                            stringResource(
                                when (state.screen) {
                                    RevivedAccountManager.Screen.Login -> R.string.revived_sign_in
                                    RevivedAccountManager.Screen.Signup -> R.string.revived_create_account
                                    RevivedAccountManager.Screen.ResetRequest -> R.string.revived_send_code
                                    else -> R.string.revived_update_password
                                },
                            ),
                        )
                    }
                    // Sign-in links to sign-up and reset. Every other form screen links back to
                    // sign-in.
                    if (state.screen == RevivedAccountManager.Screen.Login) {
                        Button(onClick = { manager.navigate(RevivedAccountManager.Screen.Signup) }, enabled = !state.busy, content = { Text(stringResource(R.string.revived_create_account)) })
                        Button(onClick = { manager.navigate(RevivedAccountManager.Screen.ResetRequest) }, enabled = !state.busy, content = { Text(stringResource(R.string.revived_reset_password)) })
                    } else {
                        Button(onClick = { manager.navigate(RevivedAccountManager.Screen.Login) }, enabled = !state.busy, content = { Text(stringResource(R.string.revived_sign_in)) })
                    }
                    // Retry is shown only when the state allows a restore retry, and it uses the
                    // same configured-and-idle gate as submit.
                    if (state.canRetryRestore) Button(onClick = manager::restore, enabled = enabled, content = { Text(stringResource(R.string.revived_retry)) })
                    // Clearing the account is gated only on busy, so it stays usable even when the
                    // manager is not configured.
                    Button(onClick = manager::logout, enabled = !state.busy, content = { Text(stringResource(R.string.revived_clear_account)) })
                }
            }
        }
    }
}
