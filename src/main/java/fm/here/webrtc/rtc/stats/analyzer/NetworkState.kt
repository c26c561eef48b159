/*
 * Four network quality states that the analyzer interface reports.
 */
package fm.here.webrtc.rtc.stats.analyzer

enum class NetworkState {
    GOOD, POOR, CRITICAL, UNKNOWN
}
