/*
 * Translates callbacks from a WebRTC peer connection into PeerConnectionEvent values sent on a
 * shared channel, tagged with the connection's type where the event carries one. Candidate
 * discovery, inbound data channels, completed ICE gathering, renegotiation requests, qualifying
 * remote tracks and lost ICE connectivity become events, and the remaining callbacks are only
 * logged. Every send uses the non-suspending trySend and ignores its result, so an event the
 * channel cannot accept is dropped rather than blocking the WebRTC callback thread.
 */
package fm.here.webrtc.rtc

import fm.here.webrtc.rtc.data.PeerConnectionEvent
import fm.here.webrtc.rtc.data.PeerConnectionType
import kotlinx.coroutines.channels.Channel
import org.webrtc.DataChannel
import org.webrtc.IceCandidate
import org.webrtc.MediaStream
import org.webrtc.PeerConnection
import org.webrtc.RtpTransceiver
import timber.log.Timber

internal class PeerConnectionObserver(
    private val peerConnectionEvents: Channel<PeerConnectionEvent>,
    private val peerConnectionType: PeerConnectionType
) : PeerConnection.Observer {

    /**
     * Previous ICE connection state, read only by onIceConnectionChange to suppress a repeated
     * failure report; it is null until the first change.
     */
    private var lastIceState: PeerConnection.IceConnectionState? = null

    override fun onIceCandidate(candidate: IceCandidate) {
        peerConnectionEvents.trySend(
            PeerConnectionEvent.IceCandidateAvailable(candidate, peerConnectionType)
        )
    }

    override fun onDataChannel(dc: DataChannel) {
        peerConnectionEvents.trySend(
            PeerConnectionEvent.InboundDataChannel(dataChannel = dc)
        )
    }

    override fun onIceGatheringChange(newState: PeerConnection.IceGatheringState) {
        log.d("IceGatheringState: $newState")
        // Intermediate gathering states produce no event; only COMPLETE is forwarded.
        if (newState == PeerConnection.IceGatheringState.COMPLETE) {
            peerConnectionEvents.trySend(PeerConnectionEvent.IceCompleted(peerConnectionType))
        }
    }

    override fun onSignalingChange(newState: PeerConnection.SignalingState) {
        log.d("SignalingState: $newState")
    }

    override fun onIceConnectionChange(newState: PeerConnection.IceConnectionState) {
        log.d("IceConnectionState $peerConnectionType: $newState")

        // A FAILED state that directly follows DISCONNECTED is not reported again,
        // since the disconnection has already been signalled.
        val reportedDisconnect =
            newState == PeerConnection.IceConnectionState.DISCONNECTED ||
                (newState == PeerConnection.IceConnectionState.FAILED
                    && lastIceState != PeerConnection.IceConnectionState.DISCONNECTED)

        // Updated after the check so that the check sees the prior state: DISCONNECTED then FAILED
        // emits one event, on DISCONNECTED, while CONNECTED then FAILED emits one event, on
        // FAILED.
        lastIceState = newState
        if (reportedDisconnect) {
            peerConnectionEvents.trySend(PeerConnectionEvent.IceConnectionFailed(peerConnectionType))
        }
    }

    override fun onIceConnectionReceivingChange(receiving: Boolean) {
        log.d("IceConnectionReceiving changed to $receiving")
    }

    override fun onIceCandidatesRemoved(candidates: Array<out IceCandidate>) {
        log.d("onIceCandidatesRemoved: $candidates")
    }

    override fun onAddStream(stream: MediaStream) {
        log.d("onAddStream: ${stream.id}")
    }

    override fun onTrack(transceiver: RtpTransceiver) {
        log.d("onTrack: ${transceiver.mid}")
        // Events are emitted only for transceivers whose direction is RECV_ONLY on a SUBSCRIBER
        // connection; every other track is just logged.
        val isAudioTrack = transceiver.direction == RtpTransceiver.RtpTransceiverDirection.RECV_ONLY
        val isSubscriber = peerConnectionType == PeerConnectionType.SUBSCRIBER
        if (isAudioTrack && isSubscriber) {
            peerConnectionEvents.trySend(
                PeerConnectionEvent.OnNewRemoteTrack(transceiver.mid, transceiver.receiver)
            )
        }
    }

    override fun onRemoveStream(stream: MediaStream) {
        log.d("onRemoveStream: ${stream.id}")
    }

    override fun onRenegotiationNeeded() {
        log.d("onRenegotiationNeeded: $peerConnectionType")
        peerConnectionEvents.trySend(PeerConnectionEvent.OnRenegotiationNeeded(peerConnectionType))
    }

    private companion object {
        /**
         * A getter, so Timber.tag is applied afresh before each log call.
         */
        private val log get() = Timber.tag("PeerConnectionObserver")
    }
}
