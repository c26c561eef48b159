/*
 * Translates the WebRTC stats analyzer's network state into the core enum by matching each
 * constant to its same-named counterpart.
 */
package fm.here.core.features.room.data

import fm.here.webrtc.rtc.stats.analyzer.NetworkState as WebRtcNetworkState

fun WebRtcNetworkState.toCore() = when (this) {
    WebRtcNetworkState.GOOD -> NetworkState.GOOD
    WebRtcNetworkState.POOR -> NetworkState.POOR
    WebRtcNetworkState.CRITICAL -> NetworkState.CRITICAL
    WebRtcNetworkState.UNKNOWN -> NetworkState.UNKNOWN
}
