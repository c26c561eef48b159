package fm.here.ui.features.welcome

import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.size
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import fm.here.api.features.room.service.LocalCallService
import fm.here.base.koin.rootScope
import fm.here.design.media.MediaSource
import fm.here.webrtc.CallSession
import fm.here.webrtc.CallSessionFactory
import kotlinx.coroutines.CoroutineScope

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
    onMediaChanged: (CallSession, RevivedCallController.State) -> Unit = { _, _ -> },
    roomActions: @Composable RowScope.() -> Unit = {},
) {
    // Optional: without the call service the fallback card mounts instead.
    val calls = remember { rootScope.getOrNull<LocalCallService>() }
    // A missing session factory mounts the fallback card too.
    val factory = remember { runCatching { rootScope.get<CallSessionFactory>() }.getOrNull() }
    // Both lookups are remembered without keys, so whichever branch the first composition takes
    // stays in place while this call remains composed.
    if (calls == null || factory == null) {
        // The fallback shows only roomActions; idleActions and the media callbacks go unused here.
        RevivedCard { Row { roomActions() } }
        return
    }
    // This scope is cancelled when RevivedCall leaves composition. The rootScope CoroutineScope
    // passed next is a separate scope not tied to this composition.
    val scope = rememberCoroutineScope()
    // Rebuilt whenever the room, the call service or the factory changes.
    val controller = remember(roomId, calls, factory) {
        RevivedCallController(roomId, calls, factory, scope, rootScope.get<CoroutineScope>())
    }
    // Feed the room's camera population in, again whenever the count or the
    // set of cameras turned off changes.
    LaunchedEffect(controller, camerasOn, cameraOff) { controller.roomCameras(camerasOn, cameraOff) }
    // camerasOn reaches the content only through the controller, via the effect above.
    RevivedCallContent(
        controller, live, names, onActiveChanged, reconnecting, avatars, cameraOff,
        onSharingChanged, idleActions, compact, onMediaChanged, roomActions,
    )
}
