/*
 * Models a data channel stats entry: an id, a microsecond timestamp and a payload of state,
 * optional counters and metadata.
 */
package fm.here.webrtc.rtc.stats.data

import kotlinx.serialization.Serializable

data class RtcDataChannelStats(
    val id: String,
    val timestampUs: Double,
    val data: RtcDataChannelStatsData,
) : RtcStats {

    /**
     * Only this payload is Serializable; every field except state may be null.
     */
    @Serializable
    data class RtcDataChannelStatsData(
        val state: String,
        val bytesReceived: Int?,
        val bytesSent: Int?,
        val dataChannelIdentifier: Int?,
        val label: String?,
        val messagesReceived: Int?,
        val messagesSent: Int?,
        val protocol: String?,
    )
}
