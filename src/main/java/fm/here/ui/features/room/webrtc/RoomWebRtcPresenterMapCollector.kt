/*
 * Adapts network-state maps from the WebRTC stats analyzer to the core NetworkState type,
 * converting each value with toCore and passing an immutable map on to the wrapped collector.
 */
package fm.here.ui.features.room.webrtc

import fm.here.core.data.toImmutableMap
import fm.here.core.features.room.data.NetworkState
import fm.here.core.features.room.data.toCore
import fm.here.webrtc.data.MediaStream
import kotlinx.collections.immutable.PersistentMap
import kotlinx.coroutines.flow.FlowCollector

class RoomWebRtcPresenterMapCollector(
    private val unsafeFlow: FlowCollector<PersistentMap<MediaStream, NetworkState>>
) : FlowCollector<Map<MediaStream, fm.here.webrtc.rtc.stats.analyzer.NetworkState>> {

    /**
     * Keys are kept as they are and only values are converted, so the output has as many entries
     * as the input.
     */
    override suspend fun emit(
        value: Map<MediaStream, fm.here.webrtc.rtc.stats.analyzer.NetworkState>
    ) = unsafeFlow.emit(
        value
            .mapValues { it.value.toCore() }
            .toImmutableMap()
    )
}
