/*
 * An RtcStats entry for remote outbound RTP media, sharing the inbound entry's payload type.
 */
package fm.here.webrtc.rtc.stats.data

data class RemoteOutboundRtpMediaStats(
    val id: String,
    val timestampUs: Double,
    val data: RemoteRtpMediaStatsData
) : RtcStats
