/*
 * An RtcStats entry holding an id, a timestamp and a serializable payload counting data channels
 * opened and closed.
 */
package fm.here.webrtc.rtc.stats.data

import kotlinx.serialization.Serializable

data class PeerConnectionStats(
    val id: String,
    val timestampUs: Double,
    val data: PeerConnectionStatsData
) : RtcStats {

    @Serializable
    data class PeerConnectionStatsData(
        val dataChannelsOpened: Int,
        val dataChannelsClosed: Int,
    )
}
