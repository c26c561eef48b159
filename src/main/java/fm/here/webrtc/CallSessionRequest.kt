/*
 * Parameters for one call session, including an optional suspend function that supplies fresh ICE
 * servers.
 */
package fm.here.webrtc

import fm.here.webrtc.config.Config
import fm.here.webrtc.data.VideoServer

class CallSessionRequest(
    val roomId: String,
    val userId: String,
    val server: VideoServer,
    val iceServers: List<Config.IceServer>,
    val refreshIceServers: (suspend () -> List<Config.IceServer>)? = null,
)
