/*
 * Prompts the user to finish an in-app update. InAppUpdate gets an update state, which may be
 * null, and starts one update check per launch from a LaunchedEffect guarded by a file-level flag.
 * When that state reports the update is ready to install, it shows a dialog that routes the choice
 * to completeUpdate or completeUpdateLater.
 */
package fm.here.ui.features.inappupdate

import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.window.DialogProperties
import fm.here.core.config.FeatureFlags
import fm.here.core.prefs.StoredPrefs
import fm.here.design.components.AlertDialog
import fm.here.design.components.AlertDialogButton
import fm.here.design.components.AlertDialogButtonStyle
import fm.here.design.theme.PreviewSurface
import fm.here.ui.R
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.withContext

// Ensures the update check runs at most once per app launch.
private var alreadyCheckedInThisLaunch by mutableStateOf(false)

@Composable
fun InAppUpdate(
  coroutineScope: CoroutineScope,
  featureFlags: FeatureFlags,
  storedPrefs: StoredPrefs,
) {
  val inAppUpdateState = rememberInAppUpdateState(featureFlags, storedPrefs)

  // Keyed on the state object, so the effect restarts if a different state is remembered; the
  // file-level flag still stops a second check.
  LaunchedEffect(inAppUpdateState) {
    if (inAppUpdateState == null || alreadyCheckedInThisLaunch) return@LaunchedEffect

    // Set before the suspending call, so an effect that restarts while the check is running
    // returns early instead of checking again.
    alreadyCheckedInThisLaunch = true

    // The check runs in the context of the supplied scope rather than only in the effect's own
    // context.
    withContext(coroutineScope.coroutineContext) {
      inAppUpdateState.checkForUpdate()
    }
  }

  // Compared with true because a null state means no dialog.
  if (inAppUpdateState?.isReadyToInstall == true) {
    InAppUpdateDialog(
      onDismissRequest = inAppUpdateState::completeUpdateLater,
      onConfirm = inAppUpdateState::completeUpdate,
    )
  }
}

@Composable
internal fun InAppUpdateDialog(
  onDismissRequest: () -> Unit,
  onConfirm: () -> Unit,
) {
  // Back press and outside taps are disabled, so the user must pick a button; "later" calls the
  // same dismiss handler.
  AlertDialog(
    onDismissRequest = onDismissRequest,
    title = { Text(stringResource(R.string.app_update_ready_title)) },
    text = { Text(stringResource(R.string.app_update_ready_message)) },
    properties = DialogProperties(
      dismissOnBackPress = false,
      dismissOnClickOutside = false,
    ),
    confirmButton = {
      AlertDialogButton(
        text = stringResource(R.string.app_update_ready_button_now),
        onClick = onConfirm,
        style = AlertDialogButtonStyle.Emphasized,
      )
    },
    dismissButton = {
      AlertDialogButton(
        text = stringResource(R.string.app_update_ready_button_later),
        onClick = onDismissRequest,
      )
    },
  )
}

/**
 * Renders the dialog with no-op callbacks for layout preview only.
 */
@Composable
private fun InAppUpdateDialogPreview() {
  PreviewSurface(modifier = Modifier.fillMaxSize()) {
    InAppUpdateDialog(
      onDismissRequest = {},
      onConfirm = {},
    )
  }
}
