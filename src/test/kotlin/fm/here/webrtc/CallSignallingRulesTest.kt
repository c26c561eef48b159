/*
 * Tests three signalling rules with no network. PublisherSdpObserver keeps one offer in flight and
 * queues only the latest request. PeerConnectionObserver reports ICE failure as
 * IceConnectionFailed, and withOpusDtx edits Opus fmtp lines in an SDP. Each observer writes
 * events into a buffered Channel that the test drains without suspending, and the SDP callbacks
 * that native WebRTC would invoke are called by hand.
 */
package fm.here.webrtc

import fm.here.webrtc.rtc.PeerConnectionLease
import fm.here.webrtc.rtc.PeerConnectionObserver
import fm.here.webrtc.rtc.PublisherSdpObserver
import fm.here.webrtc.rtc.data.PeerConnectionEvent
import fm.here.webrtc.rtc.data.PeerConnectionType
import fm.here.webrtc.rtc.withOpusDtx
import kotlinx.coroutines.channels.Channel
import org.junit.Assert.assertEquals
import org.junit.Test
import org.webrtc.MediaConstraints
import org.webrtc.NativePeerConnectionFactory
import org.webrtc.PeerConnection
import org.webrtc.SdpObserver
import org.webrtc.SessionDescription

/** The call's signalling: publisher offers, ICE failures, and the answers' Opus settings. */
class CallSignallingRulesTest {
    /** A publisher's connection as the observer drives it: the offers it was asked for. */
    private class Connection : PeerConnection(NativePeerConnectionFactory { 0L }) {
        // Every constraints object passed to createOffer, in call order; the fake never calls the
        // observer back, so the test does it.
        val offers = mutableListOf<MediaConstraints>()
        private var local: SessionDescription? = null
        override fun createOffer(observer: SdpObserver, constraints: MediaConstraints) {
            offers += constraints
        }
        // Keeps the description so getLocalDescription returns what the observer set.
        override fun setLocalDescription(observer: SdpObserver, description: SessionDescription) {
            local = description
        }
        override fun getLocalDescription() = local
    }

    private fun List<PeerConnectionEvent>.sdps() = filterIsInstance<PeerConnectionEvent.SDPAvailable>().map { it.sdp.description }

    /**
     * Takes everything buffered so far and stops at the first empty receive, leaving the channel
     * empty for the next check.
     */
    private fun Channel<PeerConnectionEvent>.drain() = generateSequence { tryReceive().getOrNull() }.toList()

    @Test
    fun aPublisherHasOneOfferOutAndOffersOnlyTheLatestAskedMeanwhile() {
        val events = Channel<PeerConnectionEvent>(Channel.BUFFERED)
        val connection = Connection()
        val observer = PublisherSdpObserver(PeerConnectionLease(connection), PeerConnectionType.PUBLISHER, events)
        // Three separate objects, so the recorded list shows which request was sent.
        val (first, second, third) = List(3) { MediaConstraints() }
        observer.createOffer(first)
        // The offer is made and set locally, then sent; two more are asked for before the answer.
        observer.onCreateSuccess(SessionDescription(SessionDescription.Type.OFFER, "offer 1"))
        // This first onSetSuccess answers the local description being set, after which offer 1
        // appears as an SDPAvailable event.
        observer.onSetSuccess()
        observer.createOffer(second)
        observer.createOffer(third)
        // second and third are held back while offer 1 awaits its answer.
        assertEquals(listOf(first), connection.offers)
        assertEquals(listOf("offer 1"), events.drain().sdps())
        // The answer is applied: the latest request goes out, the one before it never does.
        observer.onSetSuccess()
        // Trace: requests first, second, third; first goes out, second is replaced by third while
        // waiting, so only third follows.
        assertEquals(listOf(first, third), connection.offers)
        // A failed offer drops what was asked meanwhile, and the next request goes out at once.
        observer.createOffer(second)
        observer.onCreateFailure("no codecs")
        // The error text carries the connection type and the failure reason as given.
        assertEquals(listOf(PeerConnectionEvent.Error("Create PUBLISHER SDP error: no codecs")), events.drain())
        observer.createOffer(first)
        assertEquals(listOf(first, third, first), connection.offers)
    }

    @Test
    fun aLostConnectionIsReportedOnceWhenItFailsAfterDisconnecting() {
        val events = Channel<PeerConnectionEvent>(Channel.BUFFERED)
        val observer = PeerConnectionObserver(events, PeerConnectionType.SUBSCRIBER)
        val failed = listOf(PeerConnectionEvent.IceConnectionFailed(PeerConnectionType.SUBSCRIBER))
        observer.onIceConnectionChange(PeerConnection.IceConnectionState.CHECKING)
        observer.onIceConnectionChange(PeerConnection.IceConnectionState.CONNECTED)
        // Checking and connecting produce no events.
        assertEquals(emptyList<PeerConnectionEvent>(), events.drain())
        observer.onIceConnectionChange(PeerConnection.IceConnectionState.DISCONNECTED)
        observer.onIceConnectionChange(PeerConnection.IceConnectionState.FAILED)
        assertEquals(failed, events.drain())
        // A failure that follows no disconnect is reported on its own.
        observer.onIceConnectionChange(PeerConnection.IceConnectionState.CONNECTED)
        observer.onIceConnectionChange(PeerConnection.IceConnectionState.FAILED)
        assertEquals(failed, events.drain())
    }

    @Test
    fun answersGetOpusDtxOnEachOpusCodecUnlessTheyAlreadySetIt() {
        // Joined with CRLF and a trailing CRLF, so after splitting, index 2 is the fmtp of 111,
        // index 4 that of 109 and index 6 that of PCMU.
        val answer = listOf(
            "m=audio 9 UDP/TLS/RTP/SAVPF 111 109 0",
            "a=rtpmap:111 opus/48000/2",
            "a=fmtp:111 minptime=10;useinbandfec=1",
            "a=rtpmap:109 OPUS/48000/2",
            "a=fmtp:109 usedtx=0",
            "a=rtpmap:0 PCMU/8000",
            "a=fmtp:0 something=1",
        ).joinToString("\r\n", postfix = "\r\n")
        val lines = answer.withOpusDtx().split("\r\n")
        assertEquals("a=fmtp:111 minptime=10;useinbandfec=1;usedtx=1", lines[2])
        assertEquals("a=fmtp:109 usedtx=0", lines[4])
        assertEquals("a=fmtp:0 something=1", lines[6])
        // Exactly one ;usedtx=1 is added over the whole answer; nothing else changes its length.
        assertEquals(answer.length + ";usedtx=1".length, answer.withOpusDtx().length)
    }
}
