/*
 * Wraps a flow of analyzer network-state maps so that collectors receive core-typed persistent
 * maps; each collect starts a fresh collection of the source.
 */
package fm.here.ui.features.room.webrtc

import fm.here.core.features.room.data.NetworkState
import fm.here.webrtc.data.MediaStream
import kotlinx.collections.immutable.PersistentMap
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class RoomWebRtcPresenterMapFlow(
    private val source: Flow<Map<MediaStream, fm.here.webrtc.rtc.stats.analyzer.NetworkState>>
) : Flow<PersistentMap<MediaStream, NetworkState>> {

    override suspend fun collect(
        collector: FlowCollector<PersistentMap<MediaStream, NetworkState>>
    ) {

        // Conversion happens per emission inside RoomWebRtcPresenterMapCollector, which forwards
        // to the caller's collector in the same coroutine.
        source.collect(
            RoomWebRtcPresenterMapCollector(unsafeFlow = collector)
        )
    }
}
