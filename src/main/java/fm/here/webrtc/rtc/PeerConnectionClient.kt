/*
 * Creates and owns up to three WebRTC peer connections (publisher, subscriber, screenshare) from
 * one shared RTC configuration. Each connection is paired with an SDP observer that holds a lease
 * over it, and all connections report through one buffered event channel that is exposed as a
 * flow. initialize must run before any create call, because it sets the lateinit configuration,
 * and each create call must run before its matching offer, answer or jsep call, because those read
 * the lateinit observers. Restart and close retire every lease before they close or dispose the
 * connections.
 */
package fm.here.webrtc.rtc

import fm.here.webrtc.config.Config
import fm.here.webrtc.data.Jsep
import fm.here.webrtc.rtc.data.PeerConnectionEvent
import fm.here.webrtc.rtc.data.PeerConnectionType
import fm.here.webrtc.rtc.media.LocalMediaStreamManager
import fm.here.webrtc.rtc.media.RemoteMediaStreamManager
import fm.here.webrtc.rtc.media.ScreenshareManager
import fm.here.webrtc.util.RTCConfiguration

import kotlin.collections.listOfNotNull

import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.receiveAsFlow

import org.webrtc.DataChannel
import org.webrtc.MediaConstraints
import org.webrtc.PeerConnection
import org.webrtc.PeerConnectionFactory
import org.webrtc.RTCStatsReport
import org.webrtc.SessionDescription

/**
 * Manages all WebRTC peer connections (publisher, subscriber, screenshare) and provides
 * [peerConnectionEvents] for the application layer to react to connection state changes.
 *
 * ## Publisher peer connection
 * The **publisher** peer connection (`publisherPeerConnection`) is a private property representing
 * the local peer connection, which carries the local media and the outbound data channel. It is
 * created via [createPublisherPeerConnection].
 *
 * ## Subscriber peer connection
 * The **subscriber** peer connection (`subscriberPeerConnection`) is created via
 * [createSubscriberPeerConnection]. It receives the remote media streams.
 *
 * ## Screenshare peer connection
 * The **screenshare** peer connection (`screensharePeerConnection`) is a separate peer connection
 * for publishing the device's display. It is distinct from the publisher peer connection and uses
 * [PeerConnectionType.SCREEN_PUBLISHER] to identify itself in all signaling events.
 * It exists only between [createScreensharePeerConnection] and [stopScreenshare].
 */
class PeerConnectionClient(
    private val peerConnectionFactory: PeerConnectionFactory,
    private val localMediaStreamManager: LocalMediaStreamManager,
    private val remoteMediaStreamManager: RemoteMediaStreamManager,
    private val screenshareManager: ScreenshareManager
) {
    /**
     * Set back to null by closeAndDetachTracks and close, so the next
     * createPublisherPeerConnection opens a new channel and emits a new OutboundDataChannel event.
     */
    private var publisherDataChannel: DataChannel? = null
    private var publisherPeerConnection: PeerConnection? = null
    /**
     * Assigned only by createPublisherPeerConnection, before publisherPeerConnection is set, so
     * any code that finds that field non-null can read this observer.
     */
    private lateinit var publisherSDPObserver: PublisherSdpObserver
    private var screensharePeerConnection: PeerConnection? = null
    /**
     * Keeps its last value after stopScreenshare; the null check on screensharePeerConnection
     * guards every use.
     */
    private lateinit var screenshareSDPObserver: PublisherSdpObserver
    private var subscriberPeerConnection: PeerConnection? = null
    private lateinit var subscriberSDPObserver: SubscriberSdpObserver
    /**
     * Shared by every publisher offer, screenshare offer and subscriber answer.
     */
    private val sdpMediaConstraints = MediaConstraints().apply {
        optional.add(MediaConstraints.KeyValuePair(DTLS_SRTP_KEY_AGREEMENT_CONSTRAINT, "true"))
        optional.add(MediaConstraints.KeyValuePair(SCTP_DATA_CHANNEL, "true"))
    }
    /**
     * Set by initialize; the create methods and updateIceServers throw
     * UninitializedPropertyAccessException if called before it.
     */
    private lateinit var rtcConfiguration: PeerConnection.RTCConfiguration
    /**
     * trySend on this buffered channel never suspends; if the buffer is full, the failed result is
     * ignored and the event is lost.
     */
    private val peerConnectionEvents = Channel<PeerConnectionEvent>(Channel.BUFFERED)

    /**
     * receiveAsFlow splits events across collectors, so each event reaches only one collector; the
     * channel is never closed here, so the flow does not complete.
     */
    fun peerConnectionEvents(): Flow<PeerConnectionEvent> = peerConnectionEvents.receiveAsFlow()

    /**
     * ALL allows host, server-reflexive and relay ICE candidates; UNIFIED_PLAN selects per-track
     * transceiver SDP.
     */
    fun initialize(iceServers: List<Config.IceServer>) {
        rtcConfiguration = RTCConfiguration(iceServers).apply {
            iceTransportsType = PeerConnection.IceTransportsType.ALL
            sdpSemantics = PeerConnection.SdpSemantics.UNIFIED_PLAN
        }
        localMediaStreamManager.initialize()
        peerConnectionFactory.printInternalStackTraces(true)
    }

    /**
     * Replaces the ICE servers of the RTC configuration and applies it to every open peer
     * connection.
     */
    fun updateIceServers(iceServers: List<Config.IceServer>) {
        // Only the server list is copied, so the transport type and SDP semantics set in
        // initialize stay.
        rtcConfiguration.iceServers = RTCConfiguration(iceServers).iceServers
        // check throws IllegalStateException at the first connection that rejects the
        // configuration; connections later in the list are then not updated.
        listOfNotNull(publisherPeerConnection, subscriberPeerConnection, screensharePeerConnection)
            .forEach { peerConnection ->
                check(peerConnection.setConfiguration(rtcConfiguration)) {
                    "Unable to refresh relay configuration"
                }
            }
    }

    fun createPublisherPeerConnection() {
        // createPeerConnection returns null on failure, which is turned into an
        // IllegalStateException.
        val localPeerConnection = peerConnectionFactory.createPeerConnection(
            rtcConfiguration,
            PeerConnectionObserver(
                peerConnectionEvents = peerConnectionEvents,
                peerConnectionType = PeerConnectionType.PUBLISHER
            )
        ) ?: error("Required value was null.")
        localMediaStreamManager.setPeerConnection(peerConnection = localPeerConnection)
        // Creates a channel only when none is held; restart and close clear it first.
        if (publisherDataChannel == null) {
            val dataChannel = createDataChannel(localPeerConnection)
            peerConnectionEvents.trySend(
                element = PeerConnectionEvent.OutboundDataChannel(
                    dataChannel = dataChannel
                )
            )
            publisherDataChannel = dataChannel
        }
        // Each connection gets a fresh observer and lease; the replaced lease is not retired here.
        publisherSDPObserver = PublisherSdpObserver(
            lease = PeerConnectionLease(localPeerConnection),
            peerConnectionType = PeerConnectionType.PUBLISHER,
            peerConnectionEvents = peerConnectionEvents
        )
        // Assigned last so createPublisherOffer and currentConnections never see the connection
        // without its observer.
        publisherPeerConnection = localPeerConnection
    }

    fun createScreensharePeerConnection() {
        val localPeerConnection = screenshareManager.createPeerConnection(
            rtcConfiguration = rtcConfiguration,
            pcObserver = PeerConnectionObserver(
                peerConnectionEvents = peerConnectionEvents,
                peerConnectionType = PeerConnectionType.SCREEN_PUBLISHER
            )
        )
        screenshareSDPObserver = PublisherSdpObserver(
            lease = PeerConnectionLease(localPeerConnection),
            peerConnectionType = PeerConnectionType.SCREEN_PUBLISHER,
            peerConnectionEvents = peerConnectionEvents
        )
        screensharePeerConnection = localPeerConnection
        // Tracks are attached only after the connection and its observer are stored.
        screenshareManager.attachScreenshareTracks()
    }

    fun stopScreenshare() {
        // Returns early when no screenshare is running, which lets close call this
        // unconditionally.
        if (screensharePeerConnection == null) return
        // Once retired, the old lease's use returns null instead of running its block.
        screenshareSDPObserver.lease.retire()
        screenshareManager.stopScreenshare()
        // With this field null, currentConnections, offers, jsep, stats and ICE restarts all skip
        // screenshare.
        screensharePeerConnection = null
    }

    fun createScreenshareOffer() {
        // Silently does nothing when no screenshare connection exists.
        if (screensharePeerConnection == null) return
        screenshareSDPObserver
            .createOffer(sdpMediaConstraints)
    }

    fun createPublisherOffer() {
        if (publisherPeerConnection == null) return
        publisherSDPObserver
            .createOffer(sdpMediaConstraints)
    }

    fun createSubscriberPeerConnection() {
        val remotePeerConnection = peerConnectionFactory.createPeerConnection(
            rtcConfiguration,
            PeerConnectionObserver(
                peerConnectionEvents = peerConnectionEvents,
                peerConnectionType = PeerConnectionType.SUBSCRIBER
            )
        ) ?: error("Required value was null.")
        subscriberSDPObserver = SubscriberSdpObserver(
            lease = PeerConnectionLease(remotePeerConnection),
            peerConnectionEvents = peerConnectionEvents
        )
        subscriberPeerConnection = remotePeerConnection
    }

    /**
     * Applies the remote offer, opens a data channel, then requests the answer; results come back
     * through subscriberSDPObserver.
     */
    fun createSubscriberAnswer(jsep: Jsep) {
        val sdp = jsep.adjustSdp()
        subscriberPeerConnection?.setRemoteDescription(
            subscriberSDPObserver,
            sdp
        )
        // Unlike the neighbouring null-safe calls, this throws IllegalStateException when no
        // subscriber connection exists; the returned channel is discarded.
        createDataChannel(checkNotNull(value = subscriberPeerConnection))
        subscriberPeerConnection?.createAnswer(subscriberSDPObserver, sdpMediaConstraints)
    }

    fun checkSubscriberFeeds() {
        remoteMediaStreamManager.checkActiveStreams()
    }

    fun setPublisherJsep(jsep: Jsep) {
        // Strips extmap-allow-mixed first, then applies withOpusDtx to the description before
        // setting it as the publisher's remote description.
        val adjustJsep = jsep.adjustSdp()
        publisherPeerConnection?.setRemoteDescription(
            publisherSDPObserver,
            SessionDescription(
                adjustJsep.type,
                adjustJsep.description.withOpusDtx()
            )
        )
    }

    fun setScreenshareJsep(jsep: Jsep) {
        // Only the extmap-allow-mixed removal applies here; withOpusDtx is not used.
        screensharePeerConnection?.setRemoteDescription(
            screenshareSDPObserver,
            jsep.adjustSdp()
        )
    }

    /**
     * Snapshot taken before the create calls overwrite the fields that point at the old
     * connections.
     */
    fun restartPeerConnections() {
        val closingConnections = currentConnections()
        val restartScreenshare = screensharePeerConnection != null

        // Leases are retired first so callbacks still arriving from the old connections find them
        // unusable.
        closingConnections.forEach { (_, lease) -> lease.retire() }
        // Also nulls publisherDataChannel, so createPublisherPeerConnection opens and announces a
        // new channel.
        closeAndDetachTracks()
        remoteMediaStreamManager.detachRemoteTracks()

        createPublisherPeerConnection()
        createSubscriberPeerConnection()
        if (restartScreenshare) {
            createScreensharePeerConnection()
        }

        // Old connections are disposed only after the replacements exist; the snapshot pairs still
        // hold the old references.
        closingConnections.forEach { (peerConnection, _) -> peerConnection.dispose() }
    }

    /**
     * Each branch is a no-op when that connection is absent.
     */
    fun requestIceRestart(peerConnectionType: PeerConnectionType) {
        when (peerConnectionType) {
            PeerConnectionType.PUBLISHER -> publisherPeerConnection?.restartIce()
            PeerConnectionType.SUBSCRIBER -> subscriberPeerConnection?.restartIce()
            PeerConnectionType.SCREEN_PUBLISHER -> screensharePeerConnection?.restartIce()
        }
    }

    /**
     * Despite the parameter name, any type selects its connection; onStats is never called when
     * that connection is null.
     */
    fun getStats(publisher: PeerConnectionType, onStats: (RTCStatsReport) -> Unit) {
        when (publisher) {
            PeerConnectionType.PUBLISHER -> {
                publisherPeerConnection?.getStats {
                    onStats(it)
                }
            }
            PeerConnectionType.SUBSCRIBER -> {
                subscriberPeerConnection?.getStats {
                    onStats(it)
                }
            }
            PeerConnectionType.SCREEN_PUBLISHER -> {
                screensharePeerConnection?.getStats {
                    onStats(it)
                }
            }
        }

    }

    /**
     * stopScreenshare runs first and nulls the screenshare field, so the retire loop covers only
     * publisher and subscriber.
     */
    fun close() {
        stopScreenshare()
        currentConnections().forEach { (_, lease) -> lease.retire() }
        publisherPeerConnection?.dispose()
        publisherDataChannel = null
        subscriberPeerConnection?.dispose()

        // Cleared after disposal; the lateinit observers keep their retired leases until the next
        // create call.
        publisherPeerConnection = null
        subscriberPeerConnection = null
    }

    /**
     * Pairs each live connection with its observer's lease, in publisher, subscriber, screenshare
     * order.
     */
    private fun currentConnections():
        List<Pair<PeerConnection, PeerConnectionLease>> = listOfNotNull(
        publisherPeerConnection?.let { peerConnection ->
            peerConnection to publisherSDPObserver.lease
        },
        subscriberPeerConnection?.let { peerConnection ->
            peerConnection to subscriberSDPObserver.lease
        },
        screensharePeerConnection?.let { peerConnection ->
            peerConnection to screenshareSDPObserver.lease
        }
    )

    /**
     * close stops transports but does not free the native object; restartPeerConnections disposes
     * the connections afterwards.
     */
    private fun closeAndDetachTracks() {
        with(receiver = publisherPeerConnection) {
            this?.close()
        }
        publisherDataChannel = null
        subscriberPeerConnection?.close()
        screensharePeerConnection?.close()
        screenshareManager.detachTracks()
        localMediaStreamManager.detachTracks()
    }

    /**
     * ordered delivers messages in send order; no retransmit limit is set, so the channel stays
     * reliable.
     */
    private fun createDataChannel(peerConnection: PeerConnection): DataChannel {
        return peerConnection.createDataChannel(
            DATA_CHANNEL_NAME,
            DataChannel.Init().apply {
                ordered = true
            }
        )
    }

    /**
     * Type "offer" maps to Type.OFFER, and an unknown type makes fromCanonicalForm throw. The
     * removal takes the leading CRLF too, so "v=0\r\na=extmap-allow-mixed\r\nm=audio" becomes
     * "v=0\r\nm=audio".
     */
    private fun Jsep.adjustSdp(): SessionDescription {
        return SessionDescription(
            SessionDescription.Type.fromCanonicalForm(type),
            sdp.replace("\r\na=extmap-allow-mixed", "")
        )
    }

    companion object {
        private const val DATA_CHANNEL_NAME = "JanusDataChannel"
        private const val DTLS_SRTP_KEY_AGREEMENT_CONSTRAINT = "DtlsSrtpKeyAgreement"
        private const val SCTP_DATA_CHANNEL = "internalSctpDataChannels"
    }
}
