/*
 * Models peer connection events as a closed set of data classes wrapping org.webrtc objects.
 * Because the interface is sealed, a when expression over PeerConnectionEvent can cover every
 * variant without an else branch.
 */
package fm.here.webrtc.rtc.data

import org.webrtc.DataChannel
import org.webrtc.IceCandidate
import org.webrtc.RtpReceiver
import org.webrtc.SessionDescription
import org.webrtc.StatsReport

sealed interface PeerConnectionEvent {
    data class Stats(
        val reports: List<StatsReport>,
        val peerConnectionType: PeerConnectionType
    ) : PeerConnectionEvent

    data class SDPAvailable(
        val sdp: SessionDescription,
        val peerConnectionType: PeerConnectionType
    ) : PeerConnectionEvent
    data class IceCandidateAvailable(
        val iceCandidate: IceCandidate,
        val peerConnectionType: PeerConnectionType
    ) : PeerConnectionEvent

    /**
     * Unlike most variants, Error carries no PeerConnectionType, so it cannot tell which
     * connection produced it.
     */
    data class Error(val message: String) : PeerConnectionEvent

    data class OnNewRemoteTrack(
        val mid: String,
        val receiver: RtpReceiver,
    ) : PeerConnectionEvent

    data class IceCompleted(
        val peerConnectionType: PeerConnectionType
    ) : PeerConnectionEvent

    data class IceConnectionFailed(
        val peerConnectionType: PeerConnectionType
    ) : PeerConnectionEvent

    data class OnRenegotiationNeeded(
        val peerConnectionType: PeerConnectionType
    ) : PeerConnectionEvent

    /**
     * The two data channel events differ only by class, which tells outbound from inbound; neither
     * records a PeerConnectionType.
     */
    data class OutboundDataChannel(
        val dataChannel: DataChannel
    ) : PeerConnectionEvent

    data class InboundDataChannel(
        val dataChannel: DataChannel
    ) : PeerConnectionEvent
}
