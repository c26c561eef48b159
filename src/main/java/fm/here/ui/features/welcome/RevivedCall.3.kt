package fm.here.ui.features.welcome

import android.app.Activity
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.SideEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.runtime.setValue
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.window.Dialog
import androidx.lifecycle.compose.LocalLifecycleOwner
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import fm.here.design.media.MediaSource
import fm.here.ui.R
import fm.here.webrtc.CallSession
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.map

/**
 * The revived call: its panel, and the dialogs it opens when a control asks
 * for one. This UI only draws [RevivedCallController] state and forwards taps.
 *
 * It is driven by the room ([live] and [reconnecting] are passed on to the
 * controller) and observes the host lifecycle.
 */

@Composable
fun RevivedCallContent(
  controller: RevivedCallController,
  live: Boolean,
  names: Map<String, String>,
  onActiveChanged: (Boolean) -> Unit,
  reconnecting: Boolean = false,
  avatars: Map<String, MediaSource> = emptyMap(),
  cameraOff: Set<String> = emptySet(),
  onSharingChanged: (Boolean) -> Unit = {},
  idleActions: @Composable RowScope.() -> Unit = {},
  compact: Boolean = false,
  onMediaChanged: (CallSession?, RevivedCallController.State) -> Unit = { _, _ -> },
  roomActions: @Composable RowScope.() -> Unit = {},
) {
  val context = LocalContext.current
  val lifecycle = LocalLifecycleOwner.current.lifecycle
  // Held as updated state so the long-lived effects below always call the latest callbacks without
  // restarting when the caller passes new lambdas.
  val onSharingState = rememberUpdatedState(onSharingChanged)
  val onMediaState = rememberUpdatedState(onMediaChanged)
  // Keyed on the controller, so a new controller starts with every dialog flag closed.
  var permissionMessage by remember(controller) { mutableStateOf(false) }
  var audioDevicesOpen by remember(controller) { mutableStateOf(false) }
  var showCallOptions by remember(controller) { mutableStateOf(false) }

  // Re-registers whenever the controller or the host lifecycle changes.
  DisposableEffect(controller, lifecycle) {
    observeRoomLifecycle(lifecycle, controller, onSharingState, onMediaState, this)
  }

  // Tell the controller whether the room is live or reconnecting.
  LaunchedEffect(controller, live, reconnecting) { controller.roomLive(live, reconnecting) }

  // Mirror our screen-share state into the room tile.
  LaunchedEffect(controller) {
    // Only a change in sharing is mirrored, not every state emission.
    controller.state
      .map { it.sharing }
      .distinctUntilChanged()
      .collect { sharing -> mirrorSharing(controller, onSharingState, lifecycle, sharing) }
  }

  val state = controller.state.collectAsStateWithLifecycle()
  // Runs after every successful recomposition, so media listeners see the state that was just
  // drawn.
  SideEffect { syncMediaState(controller, onMediaState, state) }
  val active = state.value.status != RevivedCallController.Status.Idle

  // Keyed on active, so this runs on first composition and on each change. Going idle also clears
  // the dialog flags so they don't reopen on the next call.
  LaunchedEffect(active) {
    onActiveChanged(active)
    if (!active) {
      audioDevicesOpen = false
      showCallOptions = false
    }
  }

  val micPermission = rememberLauncherForActivityResult(ActivityResultContracts.RequestPermission()) { granted ->
    onMicPermissionResult(controller, live, { permissionMessage = it }, lifecycle, granted)
  }
  val cameraPermission = rememberLauncherForActivityResult(ActivityResultContracts.RequestPermission()) { granted ->
    onCameraPermissionResult(controller, { permissionMessage = it }, lifecycle, granted)
  }
  val screenCapture = rememberLauncherForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
    val permission = result.data
    // A cancelled request or one with no data intent leaves sharing untouched.
    if (result.resultCode == Activity.RESULT_OK && permission != null) {
      controller.startScreenshare(permission)
    }
  }

  // The same controls are shown in the panel and in the call options dialog.
  val secondaryControls: @Composable RowScope.() -> Unit = {
    secondaryControlsContent(controller, context, state, lifecycle, screenCapture, { showCallOptions = it }) {
      audioDevicesOpen = it
    }
  }

  CallPanel(compact = compact) {
    compactPanelContent(compact, live, controller, context, state, lifecycle, { permissionMessage = it }, micPermission, idleActions, roomActions, names, cameraOff, avatars, cameraPermission, { showCallOptions = it }, secondaryControls)
  }

  // Also checked against active, because the flags are only cleared after the effect runs, which
  // is after this frame draws.
  if (showCallOptions && active) {
    RevivedDialog(
      onDismissRequest = { showCallOptions = false },
      title = stringResource(R.string.revived_call_options),
      content = { callOptionsContent({ showCallOptions = it }) },
      controls = { dialogSecondaryControls(secondaryControls) },
    )
  }

  if (audioDevicesOpen && active) {
    Dialog(onDismissRequest = { audioDevicesOpen = false }) {
      audioPickerContent({ audioDevicesOpen = it }, state, controller)
    }
  }
}
