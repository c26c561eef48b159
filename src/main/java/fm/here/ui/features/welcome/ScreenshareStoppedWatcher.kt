/*
 * Routes external screenshare-stop events from the session to a collector that checks the join
 * version first.
 */
package fm.here.ui.features.welcome

import fm.here.webrtc.CallSession

class ScreenshareStoppedWatcher(
    private val session: CallSession,
    private val controller: RevivedCallController,
    private val version: Int
) {
    suspend fun watch() {
        session.screenshareStoppedExternally.collect(ScreenshareStoppedCollector(controller, version))
    }
}
