package fm.here.webrtc.rtc.stats.data

/**
 * Keeps the raw field map of a stats entry that has no typed model.
 */
internal data class UnknownStats(override val id: String, override val timestampUs: Double, val data: Map<String, Any>) :
    RtcStats
