/*
 * Turns each collected viewport rectangle into a ViewportUpdated event for the WebRTC state;
 * syncViewport feeds it non-null bounds sampled every 300 ms.
 */
package fm.here.ui.features.room

import fm.here.core.data.BpRect
import fm.here.ui.features.room.canvas.state.RoomWebRtcState
import fm.here.ui.features.room.webrtc.RoomWebRtc
import kotlinx.coroutines.flow.FlowCollector

internal class ViewportCollector(
    private val webRtcState: RoomWebRtcState,
) : FlowCollector<BpRect> {

    override suspend fun emit(value: BpRect) {
        webRtcState.send(RoomWebRtc.Event.ViewportUpdated(value))
    }
}
