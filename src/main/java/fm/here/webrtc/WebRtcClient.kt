/*
 * A client that connects to a VideoServer and exposes the remote video and audio stream sets and
 * its connection state as flows.
 */
package fm.here.webrtc

import fm.here.webrtc.config.Config
import fm.here.webrtc.data.AudioStream
import fm.here.webrtc.data.VideoServer
import fm.here.webrtc.data.VideoStream
import fm.here.webrtc.janus.data.SessionId
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.StateFlow

interface WebRtcClient {
    fun remoteVideoStreams(): Flow<Set<VideoStream>>
    fun remoteAudioStreams(): Flow<Set<AudioStream>>
    fun state(): StateFlow<WebRtcState>
    /**
     * iceServers defaults to null, so a caller may connect with only a server.
     */
    fun connect(server: VideoServer, iceServers: List<Config.IceServer>? = null)

    /**
     * Only Connected carries a Janus SessionId, and Error wraps the Throwable it reports.
     */
    sealed interface WebRtcState {
        data object Idle : WebRtcState
        data object Disconnected : WebRtcState
        data object Reconnecting : WebRtcState

        data class Connected(
            val janusSessionId: SessionId
        ) : WebRtcState

        data class Error(val throwable: Throwable) : WebRtcState
    }
}
