package fm.here.ui.features.welcome

import android.Manifest.permission.CAMERA
import android.Manifest.permission.RECORD_AUDIO
import android.content.Context
import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.rememberScrollState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.lifecycle.Lifecycle
import fm.here.design.components.profile.UserAvatar
import fm.here.design.media.MediaSource
import fm.here.ui.R
import fm.here.webrtc.data.VideoStream

private fun onMicrophoneToggle(
    controller: RevivedCallController,
    micPermission: ManagedActivityResultLauncher<String, Boolean>,
    state: State<RevivedCallController.State>,
    context: Context,
    it: Boolean,
) {
    // Off needs no permission. On needs RECORD_AUDIO, and if it is missing the system request is
    // launched and the microphone stays off for now.
    if (state.value.microphoneOn) {
        controller.setMicrophone(false)
    } else if (isPermitted(context, RECORD_AUDIO)) {
        controller.setMicrophone(true)
    } else {
        micPermission.launch(RECORD_AUDIO)
    }
}

private fun onCameraToggle(
    controller: RevivedCallController,
    cameraPermission: ManagedActivityResultLauncher<String, Boolean>,
    state: State<RevivedCallController.State>,
    context: Context,
    permissionDenied: MutableState<Boolean>,
    it: Boolean,
) {
    // Same flow as the microphone. Turning the camera off never checks the CAMERA permission.
    if (state.value.cameraOn) {
        controller.setCamera(false)
    } else if (isPermitted(context, CAMERA)) {
        // The denied flag is cleared only when the permission is already held and the camera is
        // being turned on.
        permissionDenied.value = false
        controller.setCamera(true)
    } else {
        cameraPermission.launch(CAMERA)
    }
}

private fun onJoinClick(
    live: Boolean,
    controller: RevivedCallController,
    micPermission: ManagedActivityResultLauncher<String, Boolean>,
    lifecycle: Lifecycle,
    context: Context,
    permissionDenied: MutableState<Boolean>,
) {
    // Only join while in the foreground with a live call; otherwise the tap is ignored.
    val canJoin = lifecycle.isForeground() && live
    if (!canJoin) return
    // Joining needs RECORD_AUDIO. Without it, only the permission request is launched and join is
    // not called here.
    if (isPermitted(context, RECORD_AUDIO)) {
        permissionDenied.value = false
        controller.join(true)
    } else {
        micPermission.launch(RECORD_AUDIO)
    }
}

/** A remote participant's tile: avatar only. */
@Composable
private fun RevivedAvatarContent(
    stream: VideoStream,
    name: String,
    avatars: Map<out Any, Any?>,
) {
    val id = stream.userId
    // An id missing from avatars gives a null avatar. The passed name replaces the one from the
    // summary.
    val user = revivedUserSummary(id, null).copy(name = name, avatar = avatars[id] as MediaSource?)
    UserAvatar(user = user, modifier = Modifier.size(72.dp))
}

/** Full-width Close button that dismisses the call options dialog. */
@Composable
private fun ColumnScope.RevivedCloseButton(callOptions: MutableState<Boolean>) {
    // This only clears the dialog flag; the call itself is unaffected.
    RevivedSecondaryButton(
        text = stringResource(R.string.revived_close),
        onClick = { callOptions.value = false },
        modifier = Modifier.fillMaxWidth(),
    )
}

@Composable
private fun ColumnScope.RevivedControlsRow(
    secondaryControls: @Composable RowScope.() -> Unit,
) {
    // The secondary controls stay on one row that scrolls horizontally when it doesn't fit.
    Row(
        modifier = Modifier.fillMaxWidth().horizontalScroll(rememberScrollState()),
        horizontalArrangement = Arrangement.spacedBy(8.dp),
        verticalAlignment = Alignment.Top,
        content = secondaryControls,
    )
}
