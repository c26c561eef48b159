/*
 * Pairs a received-bit count with its timestamp in seconds.
 */
package fm.here.webrtc.rtc.stats.analyzer

data class BitCount(
    val bitsReceived: Long,
    val timestampSeconds: Double
)
