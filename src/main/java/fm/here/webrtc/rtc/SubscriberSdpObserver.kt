/*
 * Handles SDP callbacks for the subscribing peer connection. An answer it creates is applied as
 * the local description and then emitted as a SUBSCRIBER SDPAvailable event, while create and set
 * failures become Error events.
 */
package fm.here.webrtc.rtc

import fm.here.webrtc.rtc.data.PeerConnectionEvent
import fm.here.webrtc.rtc.data.PeerConnectionType
import kotlinx.coroutines.channels.Channel
import org.webrtc.SdpObserver
import org.webrtc.SessionDescription
import timber.log.Timber

internal class SubscriberSdpObserver(
    val lease: PeerConnectionLease,
    private val peerConnectionEvents: Channel<PeerConnectionEvent>
) : SdpObserver {

    override fun onCreateSuccess(sdp: SessionDescription) {
        log.i("Subscriber SDP create success, type: ${sdp.type}")
        // Created descriptions of any other type are logged and otherwise ignored.
        if (sdp.type == SessionDescription.Type.ANSWER) {
            // A null result means the peer connection is no longer available.
            if (lease.use { it.setLocalDescription(this@SubscriberSdpObserver, sdp) } == null) {
                return
            }
            // Emitted as soon as setLocalDescription is issued, without waiting for onSetSuccess,
            // which only logs.
            peerConnectionEvents.trySend(
                PeerConnectionEvent.SDPAvailable(sdp, PeerConnectionType.SUBSCRIBER)
            )
        }
    }

    override fun onSetSuccess() {
        log.i("Subscriber SDP set successfully")
    }

    override fun onCreateFailure(error: String) {
        peerConnectionEvents.trySend(PeerConnectionEvent.Error("Create Subscriber SDP error: $error"))
    }

    override fun onSetFailure(error: String) {
        peerConnectionEvents.trySend(PeerConnectionEvent.Error("Set Subscriber SDP error: $error"))
    }

    private companion object {
        private val log get() = Timber.tag("SubscriberSdpObserver")
    }
}
