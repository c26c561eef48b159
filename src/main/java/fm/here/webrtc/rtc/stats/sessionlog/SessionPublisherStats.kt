package fm.here.webrtc.rtc.stats.sessionlog

/**
 * Publisher stats for a given period.
 *
 * @param currentBitrate current bitrate
 * @param totalNackCount amount of NACKs received
 * @param qualityLimitationDurations time spent in each quality limitation state
 * @param totalFirCount FIR count
 * @param pliCount PLIS count
 */
data class SessionPublisherStats(
    val source: Source,
    val elapsedTimeSeconds: Long,
    val currentBitrate: Int,
    val totalNackCount: Int,
    val totalFirCount: Int? = null,
    val pliCount: Int? = null,
    val qualityLimitationDurations: QualityLimitationDurations? = null,
)
