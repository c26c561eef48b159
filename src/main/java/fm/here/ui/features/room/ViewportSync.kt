package fm.here.ui.features.room

import androidx.compose.runtime.snapshotFlow
import fm.here.ui.features.board.state.BoardViewportState
import fm.here.ui.features.room.canvas.state.RoomWebRtcState
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.flow.sample
import kotlin.time.Duration.Companion.milliseconds

/** Samples viewport bounds every 300 ms and sends them to the WebRTC state. */
internal suspend fun syncViewport(viewport: BoardViewportState, webRtcState: RoomWebRtcState) {
    // Runs until cancelled. Null bounds are skipped, and only the latest bounds in each 300 ms
    // window are sent.
    snapshotFlow { viewport.bounds }
        .filterNotNull()
        .sample(300.milliseconds)
        .collect(ViewportCollector(webRtcState))
}
