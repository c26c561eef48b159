/*
 * Compose UI for a call that runs inside a room. RevivedCall resolves the call service and session
 * factory from the root Koin scope and shows a fallback card when either is absent. Otherwise it
 * builds a RevivedCallController keyed on the room and hands it to RevivedCallContent. That
 * composable collects the controller's state flow, draws the panel plus two dialogs driven by
 * plain Boolean MutableState flags, and routes taps, permission results and screen-capture results
 * back to controller methods. Host callbacks are wrapped in rememberUpdatedState, so the lifecycle
 * observer and the long-running collectors always reach the latest lambdas.
 */
package fm.here.ui.features.welcome

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.media.projection.MediaProjectionManager
import android.view.View
import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.ActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.selection.selectable
import androidx.compose.foundation.selection.selectableGroup
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.DisposableEffectResult
import androidx.compose.runtime.DisposableEffectScope
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.SideEffect
import androidx.compose.runtime.State
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.painter.Painter
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.viewinterop.AndroidView
import androidx.compose.ui.window.Dialog
import androidx.core.content.ContextCompat
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.compose.LocalLifecycleOwner
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import fm.here.api.features.room.service.LocalCallService
import fm.here.base.koin.rootScope
import fm.here.design.components.Button
import fm.here.design.components.CircleButton
import fm.here.design.components.Icon
import fm.here.design.components.RadioButton
import fm.here.design.components.Text
import fm.here.design.media.MediaSource
import fm.here.design.theme.ColorPalette
import fm.here.design.theme.Icons
import fm.here.ui.R
import fm.here.ui.features.room.settings.getAudioDeviceName
import fm.here.webrtc.CallSession
import fm.here.webrtc.CallSessionFactory
import fm.here.webrtc.rtc.media.audio.AudioDeviceType
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.map

/**
 * Fixed 112 dp square size for a camera tile.
 */
private val CameraTileModifier = Modifier.size(112.dp)

/**
 * The revived call for [roomId].
 *
 * Mounts the revived content over a [RevivedCallController] when the call
 * service and the session factory are both available, and falls back to a
 * card holding [roomActions] when either is missing.
 *
 * [idleActions]/[roomActions] fill the revived content's user-action slots.
 */
@Composable
fun RevivedCall(
    roomId: String,
    live: Boolean,
    names: Map<String, String>,
    onActiveChanged: (Boolean) -> Unit,
    reconnecting: Boolean = false,
    avatars: Map<String, MediaSource> = emptyMap(),
    cameraOff: Set<String> = emptySet(),
    camerasOn: Int = 0,
    onSharingChanged: (Boolean) -> Unit = {},
    idleActions: @Composable RowScope.() -> Unit = {},
    compact: Boolean = false,
    onMediaChanged: (CallSession?, RevivedCallController.State) -> Unit = { _, _ -> },
    roomActions: @Composable RowScope.() -> Unit = {},
) {
    // Optional: without the call service the fallback card mounts instead.
    val calls = remember { rootScope.getOrNull<LocalCallService>() }
    // A missing session factory mounts the fallback card too.
    val factory = remember { runCatching { rootScope.get<CallSessionFactory>() }.getOrNull() }
    // Both lookups are remembered without keys, so they resolve once per composition site; the
    // early return skips every composable below, including the coroutine scope and the controller.
    if (calls == null || factory == null) {
        RevivedCard { Row { roomActions() } }
        return
    }
    // This scope is cancelled when RevivedCall leaves composition.
    val scope = rememberCoroutineScope()
    // Rebuilt whenever the room, the call service or the factory changes.
    val controller = remember(roomId, calls, factory) {
        // The controller receives two scopes: the one above, which ends with this composition, and
        // the CoroutineScope from the root scope, which is not tied to it.
        RevivedCallController(roomId, calls, factory, scope, rootScope.get<CoroutineScope>())
    }
    // Feed the room's camera population in, again whenever the count or the
    // set of cameras turned off changes.
    LaunchedEffect(controller, camerasOn, cameraOff) { controller.roomCameras(camerasOn, cameraOff) }
    // Arguments are positional and must follow RevivedCallContent's parameter order; idleActions
    // and roomActions share a type, so swapping them would still compile. camerasOn is not passed
    // because it was already fed to the controller above.
    RevivedCallContent(
        controller, live, names, onActiveChanged, reconnecting, avatars, cameraOff,
        onSharingChanged, idleActions, compact, onMediaChanged, roomActions,
    )
}

// Card content: the "unavailable" message above a row of room actions.
@Composable
private fun ColumnScope.revivedCallContent(
    roomActions: @Composable RowScope.() -> Unit
) {
  // Message first, then the actions row spaced 8 dp apart and top-aligned.
  Text(stringResource(R.string.revived_call_unavailable))
  Row(
      horizontalArrangement = Arrangement.spacedBy(8.dp),
      verticalAlignment = Alignment.Top,
      content = roomActions,
  )
}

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
  // The observer, the sharing collector and onDispose capture these State holders once, so reading
  // .value invokes whatever lambda the parent passed most recently rather than the one from the
  // first composition.
  val onSharingState = rememberUpdatedState(onSharingChanged)
  val onMediaState = rememberUpdatedState(onMediaChanged)
  // Keyed on the controller, so a new controller (for example a new room) starts with both dialogs
  // closed and the flag false; permissionState holds "denied", as the permission helpers write
  // !granted into it.
  val permissionState = remember(controller) { mutableStateOf(false) }
  val audioDevicesState = remember(controller) { mutableStateOf(false) }
  val callOptionsState = remember(controller) { mutableStateOf(false) }
  var audioDevicesOpen by audioDevicesState
  var showCallOptions by callOptionsState

  // When the controller or lifecycle changes, the old effect's onDispose runs first, ending the
  // old controller's call and reporting no sharing and a null session, before the new pair is
  // observed.
  DisposableEffect(controller, lifecycle) {
    observeLifecycle(lifecycle, controller, onSharingState, onMediaState)
  }

  // Tell the controller whether the room is live or reconnecting.
  LaunchedEffect(controller, live, reconnecting) { controller.roomLive(live, reconnecting) }

  // Mirror our screen-share state into the room tile.
  LaunchedEffect(controller) {
    // Only transitions reach the collector: screenshareOn values false, false, true, true, false
    // are emitted as false, true, false.
    controller.state
      .map { it.screenshareOn }
      .distinctUntilChanged()
      .collect(RevivedCallSharingCollector(controller, onSharingState, lifecycle))
  }

  // By default collection pauses below STARTED, so state.value can be stale while the screen is
  // stopped.
  val state = controller.state.collectAsStateWithLifecycle()
  // SideEffect runs after every successful recomposition, so the host receives the current session
  // and state on each one, not only when they change.
  SideEffect { reportMediaChanged(controller, onMediaState, state) }
  // Any status other than Idle counts as active.
  val active = state.value.status != RevivedCallController.Status.Idle

  // Runs on first composition and on every flip. Both dialogs are also gated on active below, so a
  // flag left true would reopen its dialog as soon as the next call became active; clearing them
  // here prevents that.
  LaunchedEffect(active) {
    onActiveChanged(active)
    if (!active) {
      audioDevicesOpen = false
      showCallOptions = false
    }
  }

  // Permission results can arrive after the screen has stopped, which is why each helper checks
  // the foreground before acting.
  val micPermission = rememberLauncherForActivityResult(ActivityResultContracts.RequestPermission()) { granted ->
    onMicrophonePermission(controller, live, permissionState, lifecycle, granted)
  }
  val cameraPermission = rememberLauncherForActivityResult(ActivityResultContracts.RequestPermission()) { granted ->
    onCameraPermission(controller, permissionState, lifecycle, granted)
  }
  // Sharing starts only on RESULT_OK with a non-null data Intent; a cancelled or empty result
  // leaves the state unchanged.
  val screenCapture = rememberLauncherForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
    val permission = result.data
    if (result.resultCode == Activity.RESULT_OK && permission != null) {
      controller.startScreenshare(permission)
    }
  }

  // One lambda serves both the panel and the options dialog, so both draw the same controls over
  // the same state holders.
  val secondaryControls: @Composable RowScope.() -> Unit = {
    SecondaryControls(controller, context, state, lifecycle, screenCapture, callOptionsState, audioDevicesState)
  }

  // compact chooses between a plain dark column and the card.
  CallPanel(compact = compact) {
    revivedCallPanelContent(live, state.value, compact, names, avatars, cameraOff, controller, context, lifecycle, permissionState, micPermission, cameraPermission, callOptionsState, idleActions, roomActions, secondaryControls)
  }

  // Dismissing the dialog or pressing its close button clears callOptionsState; the active check
  // hides it as soon as the call goes idle.
  if (showCallOptions && active) {
    RevivedDialog(
      onDismiss = { showCallOptions = false },
      title = stringResource(R.string.revived_call_options),
      text = { RevivedControlsRow(secondaryControls) },
      buttons = { RevivedCloseButton(callOptionsState) },
    )
  }

  if (audioDevicesOpen && active) {
    // Tapping outside the dialog closes the picker without changing the selected output.
    Dialog(onDismissRequest = { audioDevicesOpen = false }) {
      AudioOutputSection(state, audioDevicesState, controller)
    }
  }
}

// Helpers for the revived call screen: lifecycle and permission handling
// and the secondary call controls row.

private fun foreground(lifecycle: Lifecycle): Boolean =
    lifecycle.currentState.isAtLeast(Lifecycle.State.STARTED)

/**
 * True when the app currently holds the given runtime permission.
 */
private fun permitted(context: Context, permission: String): Boolean =
    ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED

// Ends the call when the screen stops, unless the screen is being shared.
private fun DisposableEffectScope.observeLifecycle(
    lifecycle: Lifecycle,
    controller: RevivedCallController,
    sharingChanged: State<(Boolean) -> Unit>,
    mediaChanged: State<(CallSession?, RevivedCallController.State) -> Unit>,
): DisposableEffectResult {
    // screenshareOn is read at the moment ON_STOP arrives, not when the observer was created.
    val observer = LifecycleEventObserver { _, event ->
        if (event == Lifecycle.Event.ON_STOP && !controller.state.value.screenshareOn) {
            controller.end()
        }
    }
    lifecycle.addObserver(observer)
    // The observer is removed first so that it cannot fire during teardown; the host is then told
    // sharing is off and given a null session together with the last controller state.
    return onDispose {
        lifecycle.removeObserver(observer)
        controller.end()
        sharingChanged.value(false)
        mediaChanged.value(null, controller.state.value)
    }
}

private fun reportMediaChanged(
    controller: RevivedCallController,
    mediaChanged: State<(CallSession?, RevivedCallController.State) -> Unit>,
    stateDelegate: State<RevivedCallController.State>,
) {
    // controller.session is read at call time and may be null.
    mediaChanged.value(controller.session, stateDelegate.value)
}

// Joins the call when idle and live, otherwise turns the microphone on.
private fun onMicrophonePermission(
    controller: RevivedCallController,
    live: Boolean,
    permissionDenied: MutableState<Boolean>,
    lifecycle: Lifecycle,
    granted: Boolean,
) {
    // The denied flag is updated even when backgrounded, so a grant arriving then clears it but
    // takes no action. Trace: idle and live joins; idle and not live does nothing; any non-idle
    // status turns the microphone on.
    permissionDenied.value = !granted
    if (granted && foreground(lifecycle)) {
        if (controller.state.value.status == RevivedCallController.Status.Idle) {
            if (live) {
                controller.join(true)
            }
        } else {
            controller.setMicrophone(true)
        }
    }
}

private fun onCameraPermission(
    controller: RevivedCallController,
    permissionDenied: MutableState<Boolean>,
    lifecycle: Lifecycle,
    granted: Boolean,
) {
    // Turns the camera on after a foreground grant, whatever the call status.
    permissionDenied.value = !granted
    if (granted && foreground(lifecycle)) {
        controller.setCamera(true)
    }
}

@Composable
fun RowScope.SecondaryControls(
    controller: RevivedCallController,
    context: Context,
    stateDelegate: State<RevivedCallController.State>,
    lifecycle: Lifecycle,
    screenCapture: ManagedActivityResultLauncher<Intent, ActivityResult>,
    callOptions: MutableState<Boolean>,
    audioPicker: MutableState<Boolean>,
) {
    // The session comes from the controller, not from state; the flip button appears only while
    // the camera is on and a session exists.
    val session = controller.session
    if (stateDelegate.value.cameraOn && session != null) {
        val label = stringResource(R.string.revived_switch_camera)
        // Remembered so CallToggle receives the same function reference on every recomposition.
        val flip = remember(controller) { controller::switchCamera }
        CallToggle(
            on = true,
            icon = Icons.flipCamera,
            description = label,
            onClick = flip,
        )
    }
    // getSystemService can return null, and the screen-share toggle is then omitted entirely.
    val projectionManager = remember(context) {
        ContextCompat.getSystemService(context, MediaProjectionManager::class.java)
    }
    if (projectionManager != null) {
        // Keyed on every captured value, so the click lambda is rebuilt whenever any of them
        // changes.
        val screenshareExtras = remember(stateDelegate, controller, lifecycle, screenCapture, projectionManager) {
            { toggleScreenshare(controller, screenCapture, projectionManager, stateDelegate, lifecycle) }
        }
        CallToggle(
            on = stateDelegate.value.screenshareOn,
            icon = Icons.shareScreen,
            description = stringResource(
                if (stateDelegate.value.screenshareOn) R.string.revived_call_stop_screen else R.string.revived_call_share_screen,
            ),
            enabled = stateDelegate.value.screenshareOn || stateDelegate.value.status == RevivedCallController.Status.Connected,
            onClick = screenshareExtras,
        )
    }
    // run confines selected to this toggle.
    run {
        val selected = stateDelegate.value.selectedAudioOutput
        CallToggle(
            on = true,
            icon = audioIcon(selected),
            description = if (selected == null) {
                // With no selection, a generic label is used; otherwise the label is formatted
                // with the device's display name.
                stringResource(R.string.revived_call_audio_output)
            } else {
                stringResource(
                    R.string.revived_call_audio_output_selected,
                    getAudioDeviceName(selected),
                )
            },
            enabled = stateDelegate.value.audioOutputs.isNotEmpty(),
            onClick = remember(callOptions, audioPicker) {
                {
                    // The options dialog closes before the picker opens, so a picker launched from
                    // the options dialog replaces it instead of stacking on top of it.
                    callOptions.value = false
                    audioPicker.value = true
                }
            },
        )
    }
    // The end-call button is always shown, regardless of status.
    CircleButton(
        onClick = remember(controller) { { controller.end() } },
        backgroundColor = ColorPalette.hereRed,
        content = endCallLambda(),
    )
}

/**
 * stringResource runs when CircleButton composes the returned lambda, not when this function is
 * called.
 */
private fun endCallLambda(): @Composable BoxScope.() -> Unit {
    return {
        Icon(
            Icons.phone,
            contentDescription = stringResource(R.string.end_call),
            modifier = Modifier
                .size(22.dp),
        )
    }
}

private fun toggleScreenshare(
    controller: RevivedCallController,
    screenCapture: ManagedActivityResultLauncher<Intent, ActivityResult>,
    projectionManager: MediaProjectionManager,
    stateDelegate: State<RevivedCallController.State>,
    lifecycle: Lifecycle
) {
    // Stops when sharing; otherwise it launches the system capture prompt only in the foreground,
    // and its result returns through the screenCapture callback. In the background, nothing
    // happens.
    if (stateDelegate.value.screenshareOn) {
        controller.stopScreenshare()
    } else if (foreground(lifecycle)) {
        screenCapture.launch(projectionManager.createScreenCaptureIntent())
    }
}

// Audio output picker: lists the output devices as radio rows and ends with
// a button that closes the picker.
@Composable
private fun AudioOutputSection(
    state: State<RevivedCallController.State>,
    audioPicker: MutableState<Boolean>,
    controller: RevivedCallController,
) {
    // Clip precedes background, so the purple fill follows the rounded shape; padding comes after
    // verticalScroll, so it scrolls with the content. selectableGroup groups the radio rows for
    // accessibility.
    Column(
        Modifier.fillMaxWidth()
            .clip(RoundedCornerShape(24.dp))
            .background(ColorPalette.herePurple)
            .verticalScroll(rememberScrollState())
            .padding(20.dp)
            .selectableGroup(),
        verticalArrangement = Arrangement.spacedBy(12.dp),
        horizontalAlignment = Alignment.Start,
    ) {
        Text(
            text = stringResource(R.string.revived_call_audio_output),
        )
        // An empty list leaves only the title and the Done button.
        for (device in state.value.audioOutputs) {
            Row(
                verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.spacedBy(12.dp),
                modifier = Modifier.fillMaxWidth()
                    .selectable(
                        selected = device == state.value.selectedAudioOutput,
                        onClick = remember(controller, device, audioPicker) {
                            {
                                // Selecting a device closes the picker immediately, so one tap
                                // both picks and dismisses.
                                controller.selectAudioOutput(device)
                                audioPicker.value = false
                            }
                        },
                        role = Role.RadioButton,
                    )
                    .padding(vertical = 12.dp),
            ) {
                // onClick is null so taps go to the row's selectable, which covers the whole row.
                RadioButton(
                    device == state.value.selectedAudioOutput,
                    onClick = null,
                )

                Text(text = getAudioDeviceName(device))
            }
        }
        // Closes the picker and leaves the current selection as it was.
        Button(
            onClick = remember(audioPicker) {
                {
                    audioPicker.value = false
                }
            },
        ) {
            Text(
                text = stringResource(id = R.string.revived_call_audio_output_done),
            )
        }
    }
}

// This file holds part of the welcome-screen call UI: a panel that either wraps its
// content in a padded column or in a card, and a circular toggle button with an icon.

@Composable
private fun CallPanel(
    compact: Boolean,
    content: @Composable ColumnScope.() -> Unit
) {
    // Compact mode draws a full-width dark strip with tighter padding and spacing instead of the
    // card.
    if (compact) {
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .background(
                    color = ColorPalette.darkPurple
                )
                .padding(8.dp),
            verticalArrangement = Arrangement.spacedBy(4.dp),
            horizontalAlignment = Alignment.Start,
            content = content
        )
    } else {
        RevivedCard(content = content)
    }
}

@Composable
internal fun CallToggle(
    on: Boolean,
    icon: Painter,
    description: String,
    enabled: Boolean = true,
    onClick: () -> Unit
) {
    // Disabled toggles draw at half alpha. Colours invert with on: on gives a white background
    // with a purple icon, and off gives a faint white background with a white icon.
    CircleButton(
        modifier = Modifier.alpha(if (enabled) 1.0f else 0.5f),
        backgroundColor = if (on) ColorPalette.white else ColorPalette.faintWhite,
        enabled = enabled,
        onClick = onClick
    ) {
        Icon(
            painter = icon,
            contentDescription = description,
            tint = if (on) ColorPalette.herePurple else ColorPalette.white
        )
    }
}

/** One camera tile: the live view feed with a name label and, when [cover]
 *  is given, that content drawn over the feed as the camera-off state. */
@Composable
internal fun VideoTile(
    label: String,
    modifier: Modifier = Modifier,
    cover: (@Composable () -> Unit)? = null,
    factory: (Context) -> View,
) {
    // Children stack in order, with the feed at the bottom, then the optional cover, then the
    // label on top.
    Box(
        modifier
            .clip(RoundedCornerShape(16.dp))
            .background(ColorPalette.black),
    ) {
        // AndroidView calls factory once, when the view is first created; a different factory
        // passed later is not applied.
        AndroidView(
            factory = factory,
            modifier = Modifier.matchParentSize(),
        )
        // The cover fills the tile in purple and carries the camera-off content description.
        if (cover != null) {
            val description = stringResource(R.string.revived_call_camera_off)
            Box(
                Modifier
                    .matchParentSize()
                    .background(ColorPalette.herePurple)
                    .semantics { contentDescription = description },
                contentAlignment = Alignment.Center,
            ) { cover() }
        }
        // Outer padding insets the pill from the tile corner, and inner padding spaces the text
        // inside the dark background; long names are cut to one line.
        Text(
            label,
            Modifier
                .align(Alignment.BottomStart)
                .padding(8.dp)
                .background(ColorPalette.halfBlack, RoundedCornerShape(8.dp))
                .padding(horizontal = 6.dp, vertical = 2.dp),
            fontSize = 12.sp,
            fontWeight = FontWeight.W700,
            maxLines = 1,
        )
    }
}

// Picks the icon that matches the active audio output device.
@Composable
private fun audioIcon(device: AudioDeviceType?): Painter = when (device) {
  // A null device falls to else, so no selection shows the speaker icon, as does any type not
  // listed.
  AudioDeviceType.BUILTIN_EARPIECE -> Icons.audioEarpiece
  AudioDeviceType.WIRED_HEADSET, AudioDeviceType.WIRED_HEADPHONES -> Icons.audioWiredHeadset
  AudioDeviceType.BLE_HEADSET, AudioDeviceType.BLE_SPEAKER,
  AudioDeviceType.BLUETOOTH_SCO, AudioDeviceType.BLUETOOTH_A2DP -> Icons.audioBluetooth
  AudioDeviceType.USB_HEADSET, AudioDeviceType.USB_DEVICE,
  AudioDeviceType.USB_ACCESSORY -> Icons.audioUSB
  else -> Icons.audioSpeaker
}
