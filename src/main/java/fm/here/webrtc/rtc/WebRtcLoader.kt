/*
 * Exposes whether the WebRTC native library was initialized successfully.
 */
package fm.here.webrtc.rtc

interface WebRtcLoader {
    val isInitialized: Boolean
}
