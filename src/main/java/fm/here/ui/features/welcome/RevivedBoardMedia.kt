/*
 * RevivedBoardMedia carries the call inputs, and RevivedBoardVideo renders one board element from
 * them. It shows live video, the person's avatar, or an icon, in that order of preference. Remote
 * tracks come from the screen or video list that matches the element type, looked up by user id.
 */
package fm.here.ui.features.welcome

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.key
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.unit.dp
import androidx.compose.ui.viewinterop.AndroidView
import fm.here.api.features.room.service.LocalSnapshotElement
import fm.here.design.components.Icon
import fm.here.design.components.profile.UserAvatar
import fm.here.design.components.profile.UserSummary
import fm.here.design.theme.Icons
import fm.here.webrtc.CallSession

/**
 * The board's live media bundle: the call session, the call state, the local
 * user's id and the known people by id.
 */
class RevivedBoardMedia(
    val session: CallSession?,
    val state: RevivedCallController.State,
    val ownId: String?,
    val people: Map<String, UserSummary>,
)

@Composable
fun RevivedBoardVideo(
    media: RevivedBoardMedia,
    element: LocalSnapshotElement,
    modifier: Modifier = Modifier,
) {
    val session = media.session
    val state = media.state
    val own = media.ownId
    val people: Map<String, UserSummary> = media.people
    val screenShare = element.type == "ScreenshareElement"
    val userId = element.userId
    /**
     * Only a camera element belonging to the local user with the camera on counts as self camera.
     * Screenshares never do.
     */
    val selfCamera = !screenShare && userId == own && state.cameraOn
    /**
     * The first track whose userId token equals the element's userId is used. A null userId never
     * matches a track.
     */
    val track = (if (screenShare) state.remoteScreens else state.remoteVideo)
        .firstOrNull { it.userId.token == userId }
    /**
     * A null isVideoOn counts as on, and screenshares ignore the flag. For example, a camera
     * element with isVideoOn null and a matching track shows video.
     */
    val hasVideo = session != null && (selfCamera || track != null) &&
        (screenShare || element.isVideoOn != false)
    val shape = if (screenShare) RoundedCornerShape(12.dp) else CircleShape

    Box(
        modifier.fillMaxSize().clip(shape),
        contentAlignment = Alignment.Center,
    ) {
        if (hasVideo) {
            // The key recreates the view when the session or track changes, so the view is never
            // left bound to a stale stream.
            key(session, track) {
                AndroidView(
                    factory = remember(session, selfCamera, track) {
                        // The local camera preview is rendered without a remote stream.
                        { context -> session!!.createVideoView(context, if (selfCamera) null else track) }
                    },
                    modifier = Modifier.fillMaxSize(),
                )
            }
        } else if (!screenShare && userId != null) {
            // Unknown people get a summary built from their id, with the element's userName as the
            // display name.
            UserAvatar(
                user = people[userId] ?: revivedUserSummary(userId, null)
                    .copy(displayName = element.userName),
                modifier = Modifier.fillMaxSize(),
            )
        } else {
            // This covers a screenshare without video and a camera element with no userId.
            Icon(
                if (screenShare) Icons.shareScreen else Icons.cameraOn,
                null,
            )
        }
    }
}
