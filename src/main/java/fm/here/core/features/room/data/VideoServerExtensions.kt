/*
 * Converts a core video server to the WebRTC layer's type by name.
 */
package fm.here.core.features.room.data

fun VideoServer.toWebRtc() = fm.here.webrtc.data.VideoServer(name)
