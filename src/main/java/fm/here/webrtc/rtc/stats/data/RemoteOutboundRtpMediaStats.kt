package fm.here.webrtc.rtc.stats.data

/**
 * Direction is carried by this class alone, not by its data.
 */
data class RemoteOutboundRtpMediaStats(
    override val id: String,
    override val timestampUs: Double,
    val data: RemoteRtpMediaStatsData
) : RtcStats
