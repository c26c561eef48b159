/*
 * Exposes network quality as StateFlows: a map keyed by inbound media stream, plus one outbound
 * state.
 */
package fm.here.webrtc.rtc.stats.analyzer

import fm.here.webrtc.data.MediaStream
import kotlinx.coroutines.flow.StateFlow

interface NetworkStateAnalyzer {
    fun inboundStreamStates(): StateFlow<Map<MediaStream, NetworkState>>

    fun outboundNetworkStates(): StateFlow<NetworkState>
}
