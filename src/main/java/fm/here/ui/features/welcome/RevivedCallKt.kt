/*
 * Renders the body of the in-call panel inside a Column, choosing its layout from the controller's
 * status. When idle it shows a join row, while connecting it shows a disabled progress button and
 * an End button, and when connected or reconnecting it shows video tiles and the mic and camera
 * controls. Every tap goes to RevivedCallController, but mic and camera requests first check the
 * runtime grant through MediaPermissions and otherwise start the permission launchers passed in by
 * the caller. permissionDenied is shared with the caller: the panel clears it before a new request
 * and, while it is true, shows a shortcut to the app's system settings. The compact options button
 * sets callOptions to true, and RevivedCloseButton sets it back to false.
 */
package fm.here.ui.features.welcome

import android.Manifest.permission.CAMERA
import android.Manifest.permission.RECORD_AUDIO
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.provider.Settings
import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.rememberScrollState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.key
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.Lifecycle
import fm.here.core.features.room.data.NetworkState
import fm.here.design.components.Button
import fm.here.design.components.Text
import fm.here.design.components.profile.UserAvatar
import fm.here.design.media.MediaSource
import fm.here.design.theme.ColorPalette
import fm.here.design.theme.Icons
import fm.here.ui.R
import fm.here.ui.features.room.overlay.AudioButton
import fm.here.ui.features.room.overlay.AudioButtonState
import fm.here.ui.features.room.overlay.VideoButton
import fm.here.ui.features.room.overlay.VideoButtonState
import fm.here.webrtc.data.VideoStream

// Call panel body: status text, video tiles, control row and error or
// permission notices.
@Composable
internal fun ColumnScope.revivedCallPanelContent(
    live: Boolean,
    state: RevivedCallController.State,
    compact: Boolean,
    names: Map<String, String>,
    avatars: Map<String, MediaSource>,
    cameraOff: Set<String>,
    controller: RevivedCallController,
    context: Context,
    lifecycle: Lifecycle,
    permissionDenied: MutableState<Boolean>,
    micPermission: ManagedActivityResultLauncher<String, Boolean>,
    cameraPermission: ManagedActivityResultLauncher<String, Boolean>,
    callOptions: MutableState<Boolean>,
    idleActions: @Composable RowScope.() -> Unit,
    roomActions: @Composable RowScope.() -> Unit,
    secondaryControls: @Composable RowScope.() -> Unit,
) {
    // The header is hidden in compact mode except while reconnecting, so the small layout still
    // shows that the link is recovering.
    if (!compact || state.status == RevivedCallController.Status.Reconnecting) {
        Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            Text(
                stringResource(R.string.revived_call_title),
                fontSize = 18.sp,
                fontWeight = FontWeight.W800,
                modifier = Modifier.weight(1f),
            )
            // Idle shows only the title. The `else` branch below catches every status not named
            // there, Connecting for example, and shows the joining text.
            if (state.status != RevivedCallController.Status.Idle) {
                Text(
                    stringResource(
                        when (state.status) {
                            RevivedCallController.Status.Connected -> R.string.revived_call_connected
                            RevivedCallController.Status.Reconnecting -> R.string.revived_call_reconnecting
                            else -> R.string.revived_call_joining
                        },
                    ),
                    fontSize = 14.sp,
                    modifier = Modifier.alpha(0.8f),
                )
            }
        }
    }
    // Reconnecting shares the Connected layout, so the tiles and controls stay on screen while the
    // link recovers instead of falling back to the join row.
    when (state.status) {
        RevivedCallController.Status.Idle -> {
            if (!live) {
                Text(
                    stringResource(R.string.revived_call_waiting_for_room),
                    fontSize = 14.sp,
                    modifier = Modifier.alpha(0.8f),
                )
            }
            Row(
                horizontalArrangement = Arrangement.spacedBy(8.dp),
                verticalAlignment = Alignment.CenterVertically,
                modifier = Modifier.fillMaxWidth().horizontalScroll(rememberScrollState()),
            ) {
                // The button is disabled when not live, and the handler checks `live` again as
                // well. It clears permissionDenied first so an old denial notice disappears on a
                // new attempt. When the mic grant is missing it only starts the request and does
                // not join here.
                Button(
                    enabled = live,
                    color = ColorPalette.hereBrightGreen,
                    onClick = {
                        if (!live) return@Button
                        permissionDenied.value = false
                        // Ask for the microphone first if it still needs a runtime grant.
                        if (!MediaPermissions.hasRuntime(context, MediaPermissions.MIC)) {
                            micPermission.launch(MediaPermissions.MIC)
                        } else {
                            controller.join(true)
                        }
                    },
                ) {
                    Text(stringResource(R.string.revived_call_join))
                }
                // idleActions appear only in the full layout. roomActions appear in every status
                // row.
                if (!compact) idleActions()
                roomActions()
            }
        }
        RevivedCallController.Status.Connecting -> {
            Row(
                horizontalArrangement = Arrangement.spacedBy(8.dp),
                modifier = Modifier.fillMaxWidth().horizontalScroll(rememberScrollState()),
            ) {
                // The disabled button with a progress indicator works as a status badge. End is
                // the only call action available while connecting.
                Button(
                    progressIndicator = true,
                    enabled = false,
                    onClick = {},
                ) {
                    Text(stringResource(R.string.revived_call_connecting))
                }
                Button(
                    onClick = controller::end,
                ) {
                    Text(stringResource(R.string.revived_call_end))
                }
                roomActions()
            }
        }
        RevivedCallController.Status.Connected, RevivedCallController.Status.Reconnecting -> {
            // The notice shows whenever the state reports no relay, in both Connected and
            // Reconnecting.
            if (!state.relay) {
                Text(stringResource(R.string.revived_call_settings_no_relay), fontSize = 14.sp)
            }

            // The session is read once so that every tile in this pass uses the same instance. If
            // it is null, no tiles are drawn and the no-video text is skipped too.
            val liveSession = controller.session

            if (state.screenshareOn) {
                Text(
                    stringResource(R.string.revived_call_sharing_screen),
                    fontSize = 14.sp,
                    modifier = Modifier.alpha(0.8f),
                )
            }

            // Remote screenshares, each full width at 16:9.
            if (!compact) {
                // Each screen tile is keyed and remembered on (session, stream), so its view
                // factory is rebuilt only when the session or the stream changes, and a new
                // session never reuses an old view.
                liveSession?.let { session ->
                    for (stream in state.remoteScreens) {
                        key(session, stream) {
                            // A missing or blank name falls back to the generic participant
                            // string. For example, a token mapped to "" gives the participant
                            // label, which is then formatted into the screen-of label.
                            val name = names[stream.userId.token].orEmpty().ifBlank {
                                stringResource(R.string.revived_call_participant)
                            }
                            VideoTile(
                                label = stringResource(R.string.revived_call_screen_of, name),
                                modifier = Modifier.fillMaxWidth().aspectRatio(16f / 9f),
                                factory = remember(session, stream) {
                                    { ctx: Context -> session.createVideoView(ctx, stream) }
                                },
                            )
                        }
                    }
                }
            }
            // The camera row needs the full layout, a session, and either your own camera or at
            // least one remote video. The `else if` covers the full layout with a session but no
            // cameras. Compact mode shows neither.
            if (!compact && liveSession != null && (state.cameraOn || state.remoteVideo.isNotEmpty())) {
                // Camera tiles in a sideways-scrolling row.
                Row(
                    horizontalArrangement = Arrangement.spacedBy(8.dp),
                    modifier = Modifier.fillMaxWidth().horizontalScroll(rememberScrollState()),
                ) {
                    // Your own camera first, then everyone else's.
                    if (state.cameraOn) {
                        // The local tile passes null as the stream to createVideoView and is keyed
                        // only on the session.
                        key(liveSession) {
                            VideoTile(
                                label = stringResource(R.string.revived_call_you),
                                modifier = CameraTileModifier,
                                factory = remember(liveSession) {
                                    { ctx: Context -> liveSession.createVideoView(ctx, null) }
                                },
                            )
                        }
                    }
                    for (stream in state.remoteVideo) {
                        key(liveSession, stream) {
                            // This lookup uses takeIf instead of ifBlank, but the fallback result
                            // is the same as for screen tiles: a missing or blank name becomes the
                            // participant string.
                            val name = names[stream.userId.token]?.takeIf { it.isNotBlank() }
                            val label = name ?: stringResource(R.string.revived_call_participant)
                            // Show the participant's avatar over the tile while their camera is off.
                            val covered = stream.userId.token in cameraOff
                            VideoTile(
                                label = label,
                                modifier = CameraTileModifier,
                                cover = if (covered) {
                                    {
                                        RevivedAvatarContent(stream, label, avatars)
                                    }
                                } else {
                                    null
                                },
                                factory = remember(liveSession, stream) {
                                    { ctx: Context -> liveSession.createVideoView(ctx, stream) }
                                },
                            )
                        }
                    }
                }
            } else if (!compact && liveSession != null) {
                // Nobody has a camera on right now.
                Text(
                    stringResource(R.string.revived_call_no_video),
                    fontSize = 14.sp,
                    modifier = Modifier.alpha(0.8f),
                )
            }

            // Mic and camera, then the secondary controls (or an options menu
            // in compact mode) and the room actions.
            Row(
                horizontalArrangement = Arrangement.SpaceEvenly,
                verticalAlignment = Alignment.CenterVertically,
                modifier = Modifier.fillMaxWidth().horizontalScroll(rememberScrollState()),
            ) {
                // The label names the action a tap will take. While the mic is on it reads as
                // mute, otherwise as unmute.
                val micLabel = stringResource(
                    if (state.microphoneOn) R.string.revived_call_mute else R.string.revived_call_unmute,
                )
                // wantOn is the state the button asks for. Turning the mic off never needs a
                // permission check, and only turning it on may start a grant request.
                AudioButton(
                    state = if (state.microphoneOn) AudioButtonState.On else AudioButtonState.Off,
                    onClick = { wantOn ->
                        if (wantOn) {
                            // Without the grant, ask for it instead of unmuting.
                            if (MediaPermissions.hasRuntime(context, MediaPermissions.MIC)) {
                                controller.setMicrophone(true)
                            } else {
                                micPermission.launch(MediaPermissions.MIC)
                            }
                        } else {
                            controller.setMicrophone(false)
                        }
                    },
                    modifier = Modifier.semantics { contentDescription = micLabel },
                )
                val cameraLabel = stringResource(
                    if (state.cameraOn) R.string.revived_stop_camera else R.string.revived_call_start_camera,
                )
                // The On state always reports NetworkState.GOOD, whatever the connection is really
                // like. The click handler below ignores taps while controller.session is null.
                VideoButton(
                    state = if (state.cameraOn) {
                        VideoButtonState.On(NetworkState.GOOD)
                    } else {
                        VideoButtonState.Off
                    },
                    onClick = { wantOn ->
                        controller.session ?: return@VideoButton
                        if (wantOn) {
                            // The denial notice is cleared only when turning the camera on,
                            // because turning it off needs no grant.
                            permissionDenied.value = false
                            // Without the grant, ask for it instead of starting the camera.
                            if (MediaPermissions.hasRuntime(context, MediaPermissions.CAMERA)) {
                                controller.setCamera(true)
                            } else {
                                cameraPermission.launch(MediaPermissions.CAMERA)
                            }
                        } else {
                            controller.setCamera(false)
                        }
                    },
                    modifier = Modifier.semantics { contentDescription = cameraLabel },
                )
                // The options button only sets callOptions to true. The dialog it opens is closed
                // through RevivedCloseButton.
                if (compact) {
                    // Compact mode moves the secondary controls into an options menu.
                    CallToggle(
                        on = true,
                        icon = Icons.moreVert,
                        description = stringResource(R.string.revived_call_options),
                        onClick = { callOptions.value = true },
                    )
                } else {
                    secondaryControls()
                }
                roomActions()
            }
        }
    }

    // Show why the controller gave up, if it did.
    state.problem?.let { problem ->
        Text(
            stringResource(
                when (problem) {
                    // Each Problem maps to exactly one message. The message is shown under any
                    // status, including Idle, for as long as state.problem is set.
                    RevivedCallController.Problem.Setup -> R.string.revived_call_settings_error
                    RevivedCallController.Problem.Connection -> R.string.revived_call_connection_error
                    RevivedCallController.Problem.JoinTile -> R.string.revived_call_join_tile_error
                    RevivedCallController.Problem.Tile -> R.string.revived_call_tile_error
                    RevivedCallController.Problem.AudioOutput -> R.string.revived_call_audio_output_error
                    RevivedCallController.Problem.Camera -> R.string.revived_camera_unavailable
                    RevivedCallController.Problem.Screenshare -> R.string.revived_call_screenshare_error
                },
            ),
            fontSize = 14.sp,
        )
    }

    // The notice and button stay until permissionDenied is cleared. The button opens this app's
    // details screen in system settings through a package: URI built from context.packageName.
    if (permissionDenied.value) {
        Text(stringResource(R.string.revived_media_permission_denied), fontSize = 14.sp)
        Button(
            onClick = {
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
}

/**
 * The height is fixed at 140dp with a 3:4 width-to-height ratio, so each camera tile is 105dp wide
 * (140 × 0.75).
 */
private val CameraTileModifier = Modifier
    .height(140.dp)
    .aspectRatio(3f / 4f)

/**
 * The choice comes from the current state read through the State holder: if the mic is on, it is
 * turned off without a check. If it is off, it is turned on when RECORD_AUDIO is granted, and
 * otherwise the grant is requested.
 */
private fun onMicrophoneToggle(
    controller: RevivedCallController,
    micPermission: ManagedActivityResultLauncher<String, Boolean>,
    state: State<RevivedCallController.State>,
    context: Context,
    it: Boolean,
) {
    if (state.value.microphoneOn) {
        controller.setMicrophone(false)
    } else if (MediaPermissions.hasRuntime(context, RECORD_AUDIO)) {
        controller.setMicrophone(true)
    } else {
        micPermission.launch(RECORD_AUDIO)
    }
}

/**
 * This mirrors the microphone toggle with CAMERA. permissionDenied is cleared only on the granted
 * path, just before the camera starts.
 */
private fun onCameraToggle(
    controller: RevivedCallController,
    cameraPermission: ManagedActivityResultLauncher<String, Boolean>,
    state: State<RevivedCallController.State>,
    context: Context,
    permissionDenied: MutableState<Boolean>,
    it: Boolean,
) {
    if (state.value.cameraOn) {
        controller.setCamera(false)
    } else if (MediaPermissions.hasRuntime(context, CAMERA)) {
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
    val canJoin = lifecycle.currentState.isAtLeast(Lifecycle.State.STARTED) && live
    if (!canJoin) return
    // Unlike the inline Join handler, permissionDenied is cleared only when the grant is already
    // held. Without it, RECORD_AUDIO is requested and no join happens here.
    if (MediaPermissions.hasRuntime(context, RECORD_AUDIO)) {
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
    // The summary built from the token is overridden with the resolved label and the avatar for
    // that token. A token missing from avatars gives a null avatar.
    val id = stream.userId
    val user = revivedUserSummary(id.token, null).copy(displayName = name, avatar = avatars[id.token] as MediaSource?)
    UserAvatar(user = user, modifier = Modifier.size(72.dp))
}

/** Full-width Close button that dismisses the call options dialog. */
@Composable
internal fun ColumnScope.RevivedCloseButton(callOptions: MutableState<Boolean>) {
    RevivedSecondaryButton(
        label = stringResource(R.string.revived_close),
        onClick = { callOptions.value = false },
        modifier = Modifier.fillMaxWidth(),
    )
}

/**
 * Lays the caller's secondary controls out top-aligned with 8dp gaps, passing the lambda straight
 * in as the Row's content so its RowScope items sit directly in this row.
 */
@Composable
internal fun ColumnScope.RevivedControlsRow(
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
