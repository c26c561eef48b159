/*
 * Collects the session's remote video streams into a RemoteStreamCollector tied to this join
 * version, suspending for as long as collection runs.
 */
package fm.here.ui.features.welcome

import fm.here.webrtc.CallSession

class RemoteVideoStreamWatcher(
    private val session: CallSession,
    private val controller: RevivedCallController,
    private val version: Int
) {
    suspend fun watch() {
        session.remoteVideoStreams.collect(RemoteStreamCollector(controller, session, version))
    }
}
