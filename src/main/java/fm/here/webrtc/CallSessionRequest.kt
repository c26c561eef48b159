package fm.here.webrtc

import fm.here.webrtc.config.Config

/**
 * When refreshIceServers is null, only the fixed iceServers list is available.
 */
class CallSessionRequest(
    val roomId: String,
    val userId: String,
    val server: String,
    val iceServers: List<Config.IceServer>,
    val refreshIceServers: (suspend () -> List<Config.IceServer>)? = null,
)
