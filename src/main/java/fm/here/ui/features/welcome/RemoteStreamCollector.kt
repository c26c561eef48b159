/*
 * Takes each set of remote video streams and stores its camera streams on the controller. It puts
 * at most two screen shares into state, then calls showCameras with the session.
 */
package fm.here.ui.features.welcome

import fm.here.webrtc.CallSession
import fm.here.webrtc.data.VideoStream
import kotlinx.coroutines.flow.FlowCollector

internal class RemoteStreamCollector(
    private val controller: RevivedCallController,
    private val created: CallSession,
    private val version: Int,
) : FlowCollector<Set<VideoStream>> {
    override suspend fun emit(value: Set<VideoStream>) {
        // Emissions are ignored once joinCurrent(version) returns false.
        if (!controller.joinCurrent(version)) return
        controller.remoteCameras = value.filterIsInstance<VideoStream.CameraStream>()
        controller.mutableState.value = controller.state.value.copy(
            remoteScreens = value.filterIsInstance<VideoStream.ScreenVideoStream>()
                .sortedBy { it.userId.token }
                .take(2),
        )
        controller.showCameras(created)
    }
}
