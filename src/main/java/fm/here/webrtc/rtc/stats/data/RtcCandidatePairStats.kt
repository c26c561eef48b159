/*
 * Models one candidate-pair statistics entry as an RtcStats value, pairing an id and a timestamp
 * with a serializable payload of pair metrics.
 */
package fm.here.webrtc.rtc.stats.data

import kotlinx.serialization.Serializable

data class RtcCandidatePairStats(
    val id: String,
    val timestampUs: Double,
    val data: RtcCandidatePairStatsData
) : RtcStats {
    @Serializable
    data class RtcCandidatePairStatsData(
        val transportId: String,
        val localCandidateId: String,
        val remoteCandidateId: String,
        val state: String,
        val availableOutgoingBitrate: String?,
        val bytesDiscardedOnSend: Int?,
        val bytesReceived: Long?,
        val bytesSent: Long?,
        val consentRequestsSent: Int?,
        val currentRoundTripTime: Double?,
        val nominated: Boolean?,
        val packetsDiscardedOnSend: Int?,
        val packetsReceived: Int?,
        val packetsSent: Int?,
        val priority: String?,
        val requestsReceived: Int?,
        val requestsSent: Int?,
        val responsesReceived: Int?,
        val responsesSent: Int?,
        val totalRoundTripTime: Double?,
        val writable: Boolean?
    )
}
