/*
 * Shows a round button that opens a dialog for testing the camera and microphone preview, asking
 * for their permissions, opening the app's settings page and running a connection check for a
 * room. RevivedMediaCheck keeps the open flag and resolves the optional MediaPreview and
 * LocalCallService, then hands them to RevivedMediaCheckDialog. The dialog keeps its own state for
 * permission denial, the check's progress, its job and its result. A lifecycle observer stops the
 * preview and resets the check on ON_STOP. Every action that starts media or a check first passes
 * the foreground gate.
 */
package fm.here.ui.features.welcome

import android.Manifest
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.provider.Settings
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.progressSemantics
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Language
import androidx.compose.material.icons.rounded.SwitchCamera
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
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
import fm.here.design.components.Text
import fm.here.design.theme.ColorPalette
import fm.here.design.theme.LocalContentColor
import fm.here.ui.R
import fm.here.webrtc.MediaPreview
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

@Composable
fun RevivedMediaCheck(roomId: String) {
    // Keyed on roomId, so moving to another room recreates the flag and the dialog starts closed.
    val opened = remember(roomId) { mutableStateOf(false) }
    CircleButton(
        onClick = { opened.value = true },
        backgroundColor = ColorPalette.faintWhite,
    ) { Icon(Icons.Outlined.Language, null) }
    if (opened.value) {
        // Both lookups run only while the dialog is open and are forgotten when it closes, so each
        // reopening resolves them again. Any exception while resolving the preview becomes null,
        // and the dialog then shows the unavailable text instead of the controls.
        val preview = remember { runCatching { rootScope.get<MediaPreview>() }.getOrNull() }
        val calls = remember { rootScope.getOrNull<LocalCallService>() }
        RevivedMediaCheckDialog(roomId, preview, calls) { opened.value = false }
    }
}

@Composable
fun RevivedMediaCheckDialog(
    roomId: String,
    preview: MediaPreview?,
    calls: LocalCallService?,
    onClose: () -> Unit,
) {
    val context = LocalContext.current
    val lifecycle = LocalLifecycleOwner.current.lifecycle
    val scope = rememberCoroutineScope()
    // Checked by foreground(), so permission results and clicks act only while this flag is true.
    val active = remember { mutableStateOf(true) }
    val permissionDenied = remember { mutableStateOf(false) }
    // Holds a string resource id that is shown under the check button. Null means nothing is
    // shown, for example before the first check or after ON_STOP clears it.
    val connectionResult = remember { mutableStateOf<Int?>(null) }
    val checking = remember { mutableStateOf(false) }
    // Kept in state so that both the ON_STOP observer and the disposer can cancel a check that is
    // still running.
    val checkJob = remember { mutableStateOf<Job?>(null) }
    // Keyed on preview and lifecycle, so a change to either removes the old observer and registers
    // a new one.
    DisposableEffect(preview, lifecycle) {
        active.value = true
        val observer = LifecycleEventObserver { _, event ->
            if (event == Lifecycle.Event.ON_STOP) {
                preview?.stop()
                checkJob.value?.cancel()
                checking.value = false
                connectionResult.value = null
            }
        }
        lifecycle.addObserver(observer)
        // Marking the dialog inactive makes late permission results and clicks no-ops once it
        // leaves composition; the preview is closed, not only stopped.
        MediaCheckDisposer(lifecycle, observer, preview, active, checkJob)
    }
    // Both launchers write the same permissionDenied flag, so whichever result arrives last
    // decides whether the settings hint shows. A grant clears the hint and turns the device on. A
    // result that arrives after the dialog closed or the app went to the background changes
    // nothing.
    val cameraPermission =
        rememberLauncherForActivityResult(ActivityResultContracts.RequestPermission()) { granted ->
            if (foreground(lifecycle, active)) {
                permissionDenied.value = !granted
                if (granted) preview?.setCameraEnabled(true)
            }
        }
    val micPermission =
        rememberLauncherForActivityResult(ActivityResultContracts.RequestPermission()) { granted ->
            if (foreground(lifecycle, active)) {
                permissionDenied.value = !granted
                if (granted) preview?.setMicrophoneEnabled(true)
            }
        }
    Dialog(onDismissRequest = onClose) {
        Box(
            modifier = Modifier.background(ColorPalette.herePurple),
            contentAlignment = Alignment.TopStart,
        ) {
            Column(
                modifier = Modifier
                    .fillMaxWidth()
                    .verticalScroll(rememberScrollState())
                    .padding(20.dp),
                verticalArrangement = Arrangement.spacedBy(12.dp),
            ) {
                Text(stringResource(R.string.revived_media_check))
                Text(stringResource(R.string.revived_media_check_description))
                if (preview == null) {
                    Text(stringResource(R.string.revived_media_unavailable))
                } else {
                    // Lifecycle-aware collection stops reading preview state while the app is
                    // below STARTED. The fields read below drive the labels, the error texts and
                    // the level meter.
                    val state by preview.state.collectAsStateWithLifecycle()
                    // The factory runs when the view enters composition, and the view stays fixed
                    // at 180dp high.
                    AndroidView(
                        factory = preview::createCameraView,
                        modifier = Modifier
                            .fillMaxWidth()
                            .height(180.dp),
                    )
                    // Turning the camera off is always allowed. Turning it on needs the foreground
                    // gate. If permission is already held, the camera is enabled at once and an
                    // earlier denial hint is cleared; otherwise the system prompt is launched.
                    Button(
                        onClick = {
                            if (state.cameraOn) preview.setCameraEnabled(false)
                            else if (foreground(lifecycle, active)) {
                                if (context.permitted(Manifest.permission.CAMERA)) {
                                    permissionDenied.value = false
                                    preview.setCameraEnabled(true)
                                } else {
                                    cameraPermission.launch(
                                        Manifest.permission.CAMERA,
                                    )
                                }
                            }
                        },
                    ) {
                        Text(
                            stringResource(
                                if (state.cameraOn) R.string.revived_stop_camera
                                else R.string.revived_test_camera
                            )
                        )
                    }
                    // The switch button appears only while the camera is on, so switchCamera is
                    // never offered for a stopped preview.
                    if (state.cameraOn) {
                        Button(
                            onClick = preview::switchCamera,
                        ) {
                            Icon(Icons.Rounded.SwitchCamera, null)
                        }
                    }
                    if (state.cameraError) Text(stringResource(R.string.revived_camera_unavailable))
                    // Follows the same rules as the camera button, using RECORD_AUDIO and the
                    // microphone launcher.
                    Button(
                        onClick = {
                            if (state.microphoneOn) preview.setMicrophoneEnabled(false)
                            else if (foreground(lifecycle, active)) {
                                if (context.permitted(Manifest.permission.RECORD_AUDIO)) {
                                    permissionDenied.value = false
                                    preview.setMicrophoneEnabled(true)
                                } else {
                                    micPermission.launch(
                                        Manifest.permission.RECORD_AUDIO,
                                    )
                                }
                            }
                        },
                    ) {
                        Text(
                            stringResource(
                                if (state.microphoneOn) R.string.revived_stop_microphone
                                else R.string.revived_test_microphone
                            )
                        )
                    }
                    if (state.microphoneOn) {
                        Text(stringResource(R.string.revived_microphone_level))
                        // The meter is a track drawn at 20% alpha with a fill whose width is
                        // state.level used as a fraction. For example, a level of 0.25 fills a
                        // quarter of the width. The same value is exposed to accessibility through
                        // progressSemantics.
                        Box(
                            modifier = Modifier
                                .fillMaxWidth()
                                .height(8.dp)
                                .progressSemantics(state.level)
                                .background(LocalContentColor.current.copy(alpha = 0.2f)),
                            contentAlignment = Alignment.TopStart,
                        ) {
                            Box(
                                modifier = Modifier
                                    .fillMaxWidth(state.level)
                                    .height(8.dp)
                                    .background(LocalContentColor.current),
                            )
                        }
                    }
                    if (state.microphoneError) Text(stringResource(R.string.revived_microphone_unavailable))
                }
                if (permissionDenied.value) {
                    Text(stringResource(R.string.revived_media_permission_denied))
                    // Stops the preview before leaving for the settings page, so the camera and
                    // microphone are released while the user changes permissions.
                    Button(
                        onClick = {
                            preview?.stop()
                            context.startActivity(
                                Intent(
                                    Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                                    Uri.parse("package:${context.packageName}"),
                                ),
                            )
                        },
                    ) {
                        Text(stringResource(R.string.revived_open_settings))
                    }
                }
                // The button is disabled with a progress indicator while a check runs. The onClick
                // also tests checking, so a second tap that arrives before recomposition cannot
                // start a second job. Clearing the earlier result hides stale text. The launched
                // job runs in the composition's scope and receives the result and checking
                // holders.
                Button(
                    enabled = !checking.value,
                    progressIndicator = checking.value,
                    onClick = {
                        if (foreground(lifecycle, active) && checking.value.not()) {
                            checking.value = true
                            connectionResult.value = null
                            checkJob.value = scope.launch {
                                runConnectionCheck(calls, roomId, connectionResult, checking)
                            }
                        }
                    },
                ) { Text(stringResource(R.string.revived_check_connection)) }
                // Shown only once a result id has been set.
                connectionResult.value?.let { Text(stringResource(it)) }
                Button(onClick = onClose) { Text(stringResource(R.string.close)) }
            }
        }
    }
}

// True while the dialog is shown and the app is at least started.
private fun foreground(
    lifecycle: Lifecycle,
    active: MutableState<Boolean>,
) = active.value && lifecycle.currentState.isAtLeast(Lifecycle.State.STARTED)

/**
 * Checked at click time, so a permission granted in the settings page takes effect on the next
 * tap. Any answer other than PERMISSION_GRANTED counts as not permitted and leads to the system
 * prompt.
 */
private fun Context.permitted(
    permission: String,
) = ContextCompat.checkSelfPermission(this, permission) == PackageManager.PERMISSION_GRANTED
