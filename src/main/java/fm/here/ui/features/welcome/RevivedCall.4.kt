package fm.here.ui.features.welcome

import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.media.projection.MediaProjectionManager
import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.activity.result.ActivityResult
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.size
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffectResult
import androidx.compose.runtime.DisposableEffectScope
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.core.content.ContextCompat
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import fm.here.design.components.CircleButton
import fm.here.design.theme.ColorPalette
import fm.here.design.theme.Icons
import fm.here.ui.R
import fm.here.ui.features.room.settings.getAudioDeviceName
import fm.here.webrtc.CallSession

// Helpers for the revived call screen: lifecycle and permission handling
// and the secondary call controls row.

private fun foreground(lifecycle: Lifecycle): Boolean =
    lifecycle.currentState.isAtLeast(Lifecycle.State.STARTED)

private fun permitted(context: Context, permission: String): Boolean =
    ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED

// Ends the call when the screen stops, unless the screen is being shared.
private fun DisposableEffectScope.observeLifecycle(
    lifecycle: Lifecycle,
    controller: RevivedCallController,
    sharingChanged: State<(Boolean) -> Unit>,
    mediaChanged: State<(CallSession?, RevivedCallController.State) -> Unit>,
): DisposableEffectResult {
    val observer = LifecycleEventObserver { _, event ->
        if (event == Lifecycle.Event.ON_STOP && !controller.state.value.screenshareOn) {
            controller.end()
        }
    }
    lifecycle.addObserver(observer)
    // Leaving composition always ends the call, whatever the screenshare state. It also resets
    // sharing to false and reports a null session, so no listener keeps a session that has ended.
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
    // Reports the controller's current session together with the latest observed state.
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
    // This is set on every result, so a later grant clears an earlier denial.
    permissionDenied.value = !granted
    // A permission result can arrive after the screen has stopped. It only acts while the
    // lifecycle is at least STARTED.
    if (granted && foreground(lifecycle)) {
        // When idle and not live, a grant only updates the denied flag and nothing is joined.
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
    permissionDenied.value = !granted
    // Like the microphone grant, the camera is only turned on while the screen is at least
    // STARTED.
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
    val session = controller.session
    // Flipping is offered only while the camera is on and a session exists.
    if (stateDelegate.value.cameraOn && session != null) {
        val label = stringResource(R.string.revived_switch_camera)
        // Remembered per controller so the bound reference stays the same across recompositions.
        val flip = remember(controller) { controller::switchCamera }
        CallToggle(
            on = true,
            icon = Icons.flipCamera,
            description = label,
            onClick = flip,
        )
    }
    // The service lookup can return null, and then the screenshare toggle is not shown.
    val projectionManager = remember(context) {
        ContextCompat.getSystemService(context, MediaProjectionManager::class.java)
    }
    if (projectionManager != null) {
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
    run {
        val selected = stateDelegate.value.selectedAudioOutput
        CallToggle(
            on = true,
            icon = audioIcon(selected),
            description = if (selected == null) {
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
                    // Call options are closed before the audio picker opens, so both are never set
                    // open by this click.
                    callOptions.value = false
                    audioPicker.value = true
                }
            },
        )
    }
    CircleButton(
        onClick = remember(controller) { { controller.end() } },
        background = ColorPalette.hereRed,
        content = endCallLambda(),
    )
}

private fun endCallLambda(): @Composable () -> Unit {
    return {
        EndCallIcon(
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
    if (stateDelegate.value.screenshareOn) {
        controller.stopScreenshare()
    } else if (foreground(lifecycle)) {
        screenCapture.launch(projectionManager.createScreenCaptureIntent())
    }
}
