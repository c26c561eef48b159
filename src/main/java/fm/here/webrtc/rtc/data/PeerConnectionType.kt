/*
 * Names the three kinds of peer connection that PeerConnectionEvent variants are tagged with.
 */
package fm.here.webrtc.rtc.data

enum class PeerConnectionType {
    PUBLISHER,
    SUBSCRIBER,
    SCREEN_PUBLISHER
}
