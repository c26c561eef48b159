/*
 * An RtcStats entry for remote inbound RTP media, sharing the outbound entry's payload type.
 */
package fm.here.webrtc.rtc.stats.data

data class RemoteInboundRtpMediaStats(
    val id: String,
    val timestampUs: Double,
    val data: RemoteRtpMediaStatsData
) : RtcStats
