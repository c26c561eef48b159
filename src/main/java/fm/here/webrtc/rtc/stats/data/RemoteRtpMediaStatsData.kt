package fm.here.webrtc.rtc.stats.data

import kotlinx.serialization.Serializable

/**
 * Statistics for the remote endpoint's RTP media stream.
 */
@Serializable
data class RemoteRtpMediaStatsData(
    val codecId: String?,
    val fractionLost: Float?,
    val jitter: Float?,
    val kind: RtcMediaKind?,
    val localId: String?,
    val packetsLost: Int?,
    val roundTripTime: Float?,
    val roundTripTimeMeasurements: Int?,
    val ssrc: Long?,
    val totalRoundTripTime: Float?,
    val transportId: String?,
)
