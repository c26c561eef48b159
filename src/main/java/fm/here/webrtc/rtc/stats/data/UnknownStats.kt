/*
 * Holds a stats entry's id, timestamp and raw fields as an untyped map.
 */
package fm.here.webrtc.rtc.stats.data

data class UnknownStats(val id: String, val timestampUs: Double, val data: Map<String, Any>) :
    RtcStats
