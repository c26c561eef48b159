/*
 * Starts session logging for the own camera's activity whenever the logging flag is on.
 */
package fm.here.ui.features.room.webrtc

import androidx.compose.runtime.State
import androidx.compose.runtime.snapshotFlow
import fm.here.core.features.board.data.BoardElement
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.filterNotNull

internal class SessionLogObserver(
    private val enableWebRtcSessionLog: State<Boolean>,
    private val ownCameraElement: State<BoardElement.Camera?>,
    private val presenter: RoomWebRtcPresenter,
) {
    suspend fun observeSessionLogs() {
        // The flag is read once per call, so turning it on later starts nothing until
        // observeSessionLogs runs again.
        if (enableWebRtcSessionLog.value) {
            // Null ids are dropped, and collectLatest cancels an unfinished start when the id
            // changes.
            snapshotFlow(OwnCameraActivityIdProvider(ownCameraElement))
                .filterNotNull()
                .collectLatest(SessionLogStarter(presenter)::startSessionLogging)
        }
    }
}
