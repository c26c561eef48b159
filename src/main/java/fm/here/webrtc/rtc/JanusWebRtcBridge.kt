/*
 * Connects a Janus signalling socket to a WebRTC peer connection client in both directions: socket
 * events drive offers, answers and feed updates, and locally produced SDP, ICE candidates and data
 * channels go back to the socket or the data channel client. Failures from either side feed one
 * reconnect loop that restarts the socket, optionally after refreshing ICE servers. initialize
 * must run first, because it sets the state listener and starts the three collectors in
 * coroutineScope. retryJob and closed are shared by handleError, refreshRelay, fail and close, and
 * once closed is set no further errors are handled or retried.
 */
package fm.here.webrtc.rtc

import android.content.Intent
import fm.here.base.coroutines.tickerFlow
import fm.here.webrtc.DataChannelClient
import fm.here.webrtc.WebRtcClient
import fm.here.webrtc.config.Config
import fm.here.webrtc.janus.socket.JanusSocketObserver
import fm.here.webrtc.janus.socket.JanusWebSocket
import fm.here.webrtc.rtc.data.JanusRtcEvent
import fm.here.webrtc.rtc.data.PeerConnectionEvent
import fm.here.webrtc.rtc.data.PeerConnectionType
import fm.here.webrtc.rtc.media.RemoteMediaStreamManager
import fm.here.webrtc.rtc.media.ScreenshareManager
import java.io.IOException
import java.util.concurrent.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.flow.take
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import timber.log.Timber

class JanusWebRtcBridge(
    private val config: Config,
    private val dataChannelClient: DataChannelClient,
    private val janusWebSocket: JanusWebSocket,
    private val peerConnectionClient: PeerConnectionClient,
    private val remoteMediaStreamManager: RemoteMediaStreamManager,
    private val screenshareManager: ScreenshareManager,
    private val coroutineScope: CoroutineScope,
    private val refreshIceServers: (suspend () -> List<Config.IceServer>)? = null
) {
    /**
     * Non-null from the first handled error until a socket reconnect, a terminal Error report,
     * fail or close clears it; a socket Connected that sees it set treats the connection as a
     * recovery.
     */
    private var retryJob: Job? = null
    /**
     * Set only by initialize; fail is the only caller that checks whether it has been set.
     */
    private lateinit var onStateChange: (WebRtcClient.WebRtcState) -> Unit
    /**
     * Serialises refreshRelay, which both the retry ticker and ICE failure events can call at the
     * same time.
     */
    private val refreshMutex = Mutex()
    /**
     * Set by close, fail or a fatal refresh error and never reset here, so this instance cannot be
     * reused.
     */
    private var closed = false

    fun initialize(
        videoServerUrl: String,
        iceServers: List<Config.IceServer>,
        onStateChange: (WebRtcClient.WebRtcState) -> Unit
    ) {
        this.onStateChange = onStateChange
        janusWebSocket.initialize(videoServerUrl)
        // ICE servers are handed over before the publisher and subscriber connections are created,
        // so both are built with them.
        peerConnectionClient.initialize(iceServers)
        peerConnectionClient.createPublisherPeerConnection()
        peerConnectionClient.createSubscriberPeerConnection()

        observeSocketStates()
        observeSocketEvents()
        observePeerConnectionEvents()
    }

    private fun observeSocketEvents() {
        janusWebSocket.janusRtcEvents()
            .onEach { event ->
                Companion.log.d("SocketEvent: ${event::class.simpleName}")
                // PublisherConnected is the only event that reports Connected to the caller, and
                // the session id it carries is passed along.
                when (event) {
                    is JanusRtcEvent.PublisherJoined -> peerConnectionClient.createPublisherOffer()
                    is JanusRtcEvent.ScreenPublisherJoined -> peerConnectionClient.createScreenshareOffer()
                    is JanusRtcEvent.PublisherJsep -> peerConnectionClient.setPublisherJsep(event.jsep)
                    is JanusRtcEvent.ScreenPublisherJsep -> peerConnectionClient.setScreenshareJsep(event.jsep)
                    is JanusRtcEvent.SubscriberJsep -> peerConnectionClient.createSubscriberAnswer(event.jsep)
                    is JanusRtcEvent.SubscribedFeedsUpdate -> remoteMediaStreamManager.subscribedFeedsUpdate(event.feeds)
                    is JanusRtcEvent.CheckActiveFeeds -> peerConnectionClient.checkSubscriberFeeds()
                    is JanusRtcEvent.JanusError -> handleError(event.exception)
                    is JanusRtcEvent.PublisherConnected -> {
                        onStateChange(WebRtcClient.WebRtcState.Connected(event.sessionId))
                    }
                    is JanusRtcEvent.ScreenPublisherConnected,
                    is JanusRtcEvent.SubscriberConnected -> Unit
                }
            }
            .launchIn(coroutineScope)
    }

    private fun observePeerConnectionEvents() {
        peerConnectionClient.peerConnectionEvents()
            .onEach { event ->
                log.i("PeerConnectionEvent: ${event::class.simpleName}")
                // Each SDP, candidate and ICE-completed message keeps its peerConnectionType, so
                // the socket can tell which Janus handle it belongs to.
                when (event) {
                    is PeerConnectionEvent.SDPAvailable -> janusWebSocket.handleSdp(event.sdp, event.peerConnectionType)
                    is PeerConnectionEvent.IceCandidateAvailable ->
                        janusWebSocket.handleIceCandidate(event.iceCandidate, event.peerConnectionType)
                    is PeerConnectionEvent.OutboundDataChannel -> dataChannelClient.setOutboundDataChannel(event.dataChannel)
                    is PeerConnectionEvent.InboundDataChannel -> dataChannelClient.observeInboundDataChannel(event.dataChannel)
                    is PeerConnectionEvent.Error -> {
                        log.w("PeerConnectionClient Error: ${event.message}")
                        handleError(RuntimeException(event.message))
                    }
                    is PeerConnectionEvent.IceCompleted -> janusWebSocket.handleIceCompleted(event.peerConnectionType)
                    is PeerConnectionEvent.OnRenegotiationNeeded -> createNewOffer(event.peerConnectionType)
                    is PeerConnectionEvent.OnNewRemoteTrack ->
                        remoteMediaStreamManager.onNewRemoteTrack(event.mid, event.receiver)
                    is PeerConnectionEvent.IceConnectionFailed -> {
                        // A failed ICE connection is restarted only when refreshRelay says to go
                        // on; if the bridge is closed or the refresh hit an IOException, this
                        // failure gets no restart.
                        if (refreshRelay()) {
                            peerConnectionClient.requestIceRestart(event.peerConnectionType)
                        }
                    }
                    is PeerConnectionEvent.Stats -> Unit
                }
            }
            .launchIn(coroutineScope)
    }

    private fun observeSocketStates() {
        janusWebSocket.janusSocketStates()
            .onEach { socketState ->
                when (socketState) {
                    JanusSocketObserver.SocketState.Connected -> {
                        // A new Janus session is created on every socket connect, including
                        // reconnects.
                        janusWebSocket.createSession()
                        // A pending retryJob means this connect came from the reconnect loop, so
                        // the ticker is stopped and the peer connections are rebuilt against the
                        // new session.
                        if (retryJob != null) {
                            retryJob?.cancel()
                            retryJob = null
                            peerConnectionClient.restartPeerConnections()
                        }
                    }
                    JanusSocketObserver.SocketState.Idle -> log.i("Socket Idle")
                    is JanusSocketObserver.SocketState.Closing -> log.i("Socket closing")
                    is JanusSocketObserver.SocketState.Closed -> log.i("Socket closed")
                    is JanusSocketObserver.SocketState.Failure -> handleError(socketState.exception)
                }
            }
            .launchIn(coroutineScope)
    }

    private fun createNewOffer(peerConnectionType: PeerConnectionType) {
        // Renegotiation is skipped while the socket reports that type as not connected; a
        // subscriber is renegotiated through the socket rather than with a local offer.
        if (janusWebSocket.isPeerConnected(peerConnectionType)) {
            when (peerConnectionType) {
                PeerConnectionType.PUBLISHER -> peerConnectionClient.createPublisherOffer()
                PeerConnectionType.SCREEN_PUBLISHER -> peerConnectionClient.createScreenshareOffer()
                PeerConnectionType.SUBSCRIBER -> janusWebSocket.restartSubscriber()
            }
        }
    }

    private fun handleError(exception: Throwable) {
        if (closed) return

        // The first error reports Reconnecting and starts up to retryCount ticks, for example
        // three restartSocket attempts when retryCount is 3. Errors while the ticker is still
        // running are ignored. An error after all ticks finished without a reconnect reports Error
        // and clears retryJob, so the next error starts a fresh round.
        if (retryJob == null) {
            onStateChange(WebRtcClient.WebRtcState.Reconnecting)
            retryJob = tickerFlow(config.retryInterval)
                .take(config.retryCount)
                .onEach {
                    log.i("Attempting to reconnect")
                    if (refreshRelay()) {
                        janusWebSocket.restartSocket()
                    }
                }
                .launchIn(coroutineScope)
        } else if (retryJob?.isCompleted == true) {
            retryJob = null
            onStateChange(WebRtcClient.WebRtcState.Error(exception))
        }
    }

    /**
     * Refreshes the ICE servers if a refresher is available.
     * Returns whether the caller should go on with the reconnect attempt.
     */
    private suspend fun refreshRelay(): Boolean {
        refreshMutex.withLock {
            if (closed) return false
            // With no refresher the current ICE servers are kept and the caller goes on.
            val refreshIceServers = refreshIceServers ?: return true
            try {
                val refreshedIceServers = refreshIceServers()
                // Checked again because close or fail may have run while the refresh call was
                // suspended.
                if (closed) return false
                peerConnectionClient.updateIceServers(refreshedIceServers)
                return true
            } catch (cancellation: CancellationException) {
                throw cancellation
            } catch (ioException: IOException) {
                log.i("Relay refresh unavailable; retrying later")
                return false
            } catch (throwable: Exception) {
                closed = true
                retryJob?.cancel()
                retryJob = null
                onStateChange(WebRtcClient.WebRtcState.Error(throwable))
                return false
            }
        }
    }

    /**
     * Idempotent: a second call, or a call after close, does nothing, and Error is reported only
     * if initialize has already set the listener.
     */
    fun fail(error: Throwable) {
        if (closed) return

        closed = true
        retryJob?.cancel()
        retryJob = null
        if (::onStateChange.isInitialized) {
            onStateChange(WebRtcClient.WebRtcState.Error(error))
        }
    }

    /**
     * Unlike fail, this stops reconnecting without reporting any state.
     */
    fun close() {
        closed = true
        retryJob?.cancel()
        retryJob = null
    }

    fun startScreenshare(intent: Intent) {
        // Capture is set up from the intent and the screenshare peer connection exists before the
        // socket starts the screen publisher, whose events call into that connection.
        screenshareManager.initialize(intent)
        peerConnectionClient.createScreensharePeerConnection()
        janusWebSocket.startScreensharePublisher()
    }

    fun stopScreenshare() {
        // The socket publisher is stopped before the local screenshare is torn down.
        janusWebSocket.stopScreensharePublisher()
        peerConnectionClient.stopScreenshare()
    }

    companion object {
        /**
         * A getter instead of a stored value, because Timber.tag applies only to the next log
         * call, so the tag has to be set again on every access.
         */
        private val log: Timber.Tree
            get() = Timber.tag("JanusWebRtcBridge")
    }
}
