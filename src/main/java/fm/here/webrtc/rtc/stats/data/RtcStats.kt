/*
 * Sealed marker type whose implementations must sit in this module and package.
 */
package fm.here.webrtc.rtc.stats.data

sealed interface RtcStats
