/*
 * Shows and edits one account's profile in Compose. RevivedProfilePanel collects the manager's
 * state and keeps it only when it belongs to the given account. It wires the system image picker
 * to manager.uploadAvatar and passes save and refresh through to RevivedProfileEditor. The editor
 * switches between a read-only view and an edit form, holds draft name and bio, and closes the
 * form when a save it started ends without error. The pending-upload flag must be set before the
 * picker launches, because the result callback drops any pick while it is false.
 */
package fm.here.ui.features.welcome

import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.PickVisualMediaRequest
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import fm.here.api.features.profile.service.LocalAvatarImage
import fm.here.core.features.auth.RevivedAccountManager
import fm.here.core.features.auth.RevivedProfileManager
import fm.here.design.components.Button
import fm.here.design.components.Text
import fm.here.design.components.TextField
import fm.here.design.theme.ColorPalette
import fm.here.ui.R
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

@Composable
fun RevivedProfilePanel(
    manager: RevivedProfileManager,
    account: RevivedAccountManager.Account,
    enabled: Boolean,
    onDone: (() -> Unit)? = null,
) {
    val state by manager.state.collectAsStateWithLifecycle()
    // State owned by a different account is replaced with a fresh State, so another account's
    // profile is never shown here.
    val current = state.takeIf { it.owner == account } ?: RevivedProfileManager.State()
    val context = LocalContext.current
    val resolver = context.contentResolver
    // The flag is saveable so it survives activity recreation while the picker is open. Keying it
    // on account resets it when the account changes.
    val pendingUpload = rememberSaveable(account) { mutableStateOf(false) }
    val launcher = rememberLauncherForActivityResult(
        ActivityResultContracts.PickVisualMedia(),
    ) { uri ->
        // Only upload results of a pick started from this panel.
        if (uri != null && pendingUpload.value) {
            manager.uploadAvatar {
                // The image is read through the content resolver on the IO dispatcher, off the
                // main thread, inside the block handed to uploadAvatar.
                withContext(Dispatchers.IO) { LocalAvatarImage.prepare(resolver, uri) }
            }
        }
        // The flag is also cleared when the picker returns a null uri, so a cancelled pick leaves
        // nothing pending.
        pendingUpload.value = false
    }
    // The editor is enabled only when the caller allows it and the shown state's owner is this
    // account.
    RevivedProfileEditor(
        state = current,
        account = account,
        enabled = enabled && current.owner == account,
        onSave = remember(manager) { manager::save },
        onRefresh = remember(manager) { manager::refresh },
        onPickAvatar = remember(launcher, pendingUpload) {
            {
                pendingUpload.value = true
                launcher.launch(
                    PickVisualMediaRequest(ActivityResultContracts.PickVisualMedia.ImageOnly),
                )
            }
        },
        onDone = onDone,
    )
}

@Suppress("LongParameterList", "LongMethod", "CyclomaticComplexMethod")
@Composable
fun RevivedProfileEditor(
    state: RevivedProfileManager.State,
    account: RevivedAccountManager.Account,
    enabled: Boolean,
    onSave: (String, String) -> Unit,
    onRefresh: () -> Unit,
    onPickAvatar: () -> Unit,
    onDone: (() -> Unit)? = null,
) {
    val profile = state.profile
    // The form starts open only when an onDone callback exists. finish() then calls onDone, or
    // returns to the read-only view when there is none.
    val editing = rememberSaveable(account) { mutableStateOf(onDone != null) }
    // finish() is called from the LaunchedEffect below, so it must read the latest onDone and not
    // the one captured at first composition.
    val currentDone by rememberUpdatedState(onDone)
    fun finish() {
        if (currentDone != null) currentDone?.invoke() else editing.value = false
    }
    // Keying on the loaded value resets the draft whenever the profile's name changes, and
    // anything typed into the field is lost.
    val displayName = rememberSaveable(account, profile?.displayName) {
        mutableStateOf(profile?.displayName ?: "")
    }
    val bio = rememberSaveable(account, profile?.bio) {
        mutableStateOf(profile?.bio ?: "")
    }
    val enabledNow = enabled && !state.busy
    // This flag is not saveable, so after recreation a save already in flight will not close the
    // form.
    val saving = remember(account) { mutableStateOf(false) }
    // The effect reruns when busy or completed changes. For example, Save sets saving and the
    // manager goes busy, so nothing happens. When busy turns false with no error, the form closes.
    // With an error it stays open for retry.
    LaunchedEffect(state.busy, state.completed) {
        if (saving.value && !state.busy) {
            saving.value = false
            if (state.error == null) finish()
        }
    }
    Column(
        modifier = Modifier.fillMaxWidth(),
        verticalArrangement = Arrangement.spacedBy(12.dp),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        // The avatar seed prefers the username, then the display name, then an empty string.
        RevivedAvatar(
            displayName = profile?.displayName ?: account.displayName,
            avatarUrl = profile?.avatarUrl,
            seed = account.username ?: (profile?.displayName ?: account.displayName).orEmpty(),
            size = 112.dp,
        )
        if (!editing.value) {
            Text(
                text = profile?.displayName ?: account.displayName.orEmpty(),
                fontSize = 26.sp,
                fontWeight = FontWeight.W800,
                textAlign = TextAlign.Center,
            )
            (profile?.username ?: account.username)?.let {
                Text("@$it", modifier = Modifier.alpha(0.70f))
            }
            profile?.bio?.takeIf { it.isNotEmpty() }?.let {
                Text(it, textAlign = TextAlign.Center)
            }
            // Editing needs a loaded profile, because the drafts start from its values.
            Button(
                onClick = remember(editing) { { editing.value = true } },
                enabled = enabledNow && profile != null,
            ) { Text(stringResource(R.string.revived_profile_edit)) }
        } else {
            Button(onClick = onPickAvatar, enabled = enabledNow) {
                Text(stringResource(R.string.revived_profile_change_avatar))
            }
            TextField(
                value = displayName.value,
                onValueChange = { displayName.value = it.take(130) },
                modifier = Modifier.fillMaxWidth(),
                enabled = enabledNow,
                label = stringResource(R.string.revived_profile_name),
            )
            TextField(
                value = bio.value,
                onValueChange = { bio.value = it.take(100) },
                modifier = Modifier.fillMaxWidth(),
                enabled = enabledNow,
                label = stringResource(R.string.revived_profile_bio),
                maxLines = 4,
            )
            Row(
                horizontalArrangement = Arrangement.spacedBy(8.dp),
                verticalAlignment = Alignment.Top,
            ) {
                // Cancel puts the drafts back to the profile's values before closing, so reopening
                // the form shows no stale edits.
                Button(
                    onClick = {
                        displayName.value = profile?.displayName ?: ""
                        bio.value = profile?.bio ?: ""
                        finish()
                    },
                    enabled = enabledNow,
                    color = ColorPalette.faintWhite,
                    contentColor = ColorPalette.white,
                ) { Text(stringResource(R.string.cancel)) }
                // Save needs a non-blank trimmed name and a real change. For example, with profile
                // name "Ann", typing "Ann " trims back to "Ann". If the bio is also unchanged, the
                // button stays disabled.
                Button(
                    onClick = {
                        saving.value = true
                        onSave(displayName.value.trim(), bio.value.trim())
                    },
                    enabled = enabledNow && displayName.value.trim().isNotBlank() && (
                        displayName.value.trim() != (profile?.displayName ?: "") ||
                            bio.value.trim() != (profile?.bio ?: "")
                        ),
                ) { Text(stringResource(R.string.save)) }
            }
        }
        if (state.busy) Text(stringResource(R.string.revived_profile_working))
        state.error?.let { Text(profileErrorText(it)) }
        // Refresh appears after an error, or while no profile has loaded yet.
        if (state.error != null || profile == null) {
            Button(onClick = onRefresh, enabled = enabledNow) {
                Text(stringResource(R.string.revived_profile_refresh))
            }
        }
    }
}
