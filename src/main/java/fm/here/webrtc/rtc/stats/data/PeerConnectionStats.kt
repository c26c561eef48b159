package fm.here.webrtc.rtc.stats.data

import kotlinx.serialization.Serializable

data class PeerConnectionStats(
    override val id: String,
    override val timestampUs: Double,
    val data: PeerConnectionStatsData
) : RtcStats {

    @Serializable
    data class PeerConnectionStatsData(
        val dataChannelsOpened: Int,
        val dataChannelsClosed: Int,
    )
}
