/*
 * Runs a Janus video-room session over an OkHttp WebSocket by sending JSON requests and reacting
 * to the answers that the socket observer streams back. initialize opens the socket and starts
 * collecting answers. createSession then chains the steps: session, keep-alive, publisher handle,
 * room existence check, then create or join. Requests that expect a reply register a
 * JanusTransaction under their transaction id, and the matching answer runs its onSuccess
 * callback. A separate subscriber handle moves through NONE, ATTACHING, JOINING and JOINED once
 * remote publishers appear, and a failed join is retried with a growing delay. Results reach
 * callers as JanusRtcEvent values on a buffered channel.
 */
package fm.here.webrtc.janus.socket

import fm.here.base.coroutines.tickerFlow
import fm.here.base.data.UserId
import fm.here.webrtc.data.HandleId
import fm.here.webrtc.data.Jsep
import fm.here.webrtc.data.RoomId
import fm.here.webrtc.janus.data.Feed
import fm.here.webrtc.janus.data.FeedId
import fm.here.webrtc.janus.data.JanusAnswer
import fm.here.webrtc.janus.data.JanusAnswer.EventAnswer.PluginDataContainer.PluginData.Publisher
import fm.here.webrtc.janus.data.JanusAnswer.EventAnswer.PluginDataContainer.PluginData.VideoRoomEvent
import fm.here.webrtc.janus.data.JanusRequest
import fm.here.webrtc.janus.data.SessionId
import fm.here.webrtc.janus.data.StreamId
import fm.here.webrtc.janus.data.StreamType
import fm.here.webrtc.janus.data.TransactionId
import fm.here.webrtc.rtc.data.JanusRtcEvent
import fm.here.webrtc.rtc.data.PeerConnectionConfig
import fm.here.webrtc.rtc.data.PeerConnectionType
import fm.here.webrtc.util.isScreenshare
import fm.here.webrtc.util.supportsCodec
import fm.here.webrtc.util.toStreamId
import fm.here.webrtc.util.toUserId

import java.util.concurrent.ConcurrentHashMap

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.flow.receiveAsFlow
import kotlinx.coroutines.launch
import kotlinx.serialization.json.Json

import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.WebSocket

import org.webrtc.IceCandidate
import org.webrtc.SessionDescription
import org.webrtc.VideoDecoderFactory

import timber.log.Timber

import kotlin.time.DurationUnit
import kotlin.time.toDuration

/**
 * All state lives in plain mutable fields that both the public calls and the answer collector
 * launched in coroutineScope read and write. Only the transactions map is a concurrent collection.
 */
@Suppress("LargeClass", "TooManyFunctions")
class JanusWebSocket(
    private val coroutineScope: CoroutineScope,
    private val httpClient: OkHttpClient,
    private val janusSocketObserver: JanusSocketObserver,
    private val json: Json,
    private val roomId: RoomId,
    private val userId: UserId,
    private val peerConnectionConfig: PeerConnectionConfig,
    private val decoderFactory: VideoDecoderFactory,
) {
    /**
     * Kept across close so that a later createSession attaches a screenshare handle again once the
     * new session id arrives.
     */
    private var isScreensharing: Boolean = false
    /**
     * A non-null value stops startKeepAlive from launching a second ticker. close cancels it and
     * clears it so the next session starts a fresh one.
     */
    private var keepAliveJob: Job? = null
    /**
     * Counts delayed subscriber retries, up to MAX_SUBSCRIBER_JOIN_ATTEMPTS. It resets to 0 only
     * when the subscriber reaches JOINED or on close.
     */
    private var subscriberJoinAttempts = 0
    private var subscriberRetryJob: Job? = null
    /**
     * Assigned in initialize and restartSocket. sendMessage before initialize throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var webSocket: WebSocket
    /**
     * Kept so that restartSocket can reopen the same URL. restartSocket before initialize throws
     * because this is still unset.
     */
    private lateinit var webSocketRequest: Request
    /**
     * Pending replies keyed by transaction id. An entry is removed when its answer, event or error
     * arrives, or when close runs.
     */
    private val transactions: ConcurrentHashMap<TransactionId, JanusTransaction> = ConcurrentHashMap()

    /**
     * HandleId.EMPTY means no handle is attached. Answers are routed by comparing their sender
     * against these three ids.
     */
    private var publisherHandleId: HandleId = HandleId.EMPTY
    private var subscriberHandleId: HandleId = HandleId.EMPTY
    private var screenshareHandleId: HandleId = HandleId.EMPTY

    /**
     * trySend never suspends, and its result is ignored throughout. receiveAsFlow hands each event
     * to only one collector.
     */
    private val janusEvents: Channel<JanusRtcEvent> = Channel(Channel.BUFFERED)
    private var sessionId: SessionId = SessionId.EMPTY
    /**
     * Remote publishers keyed by stream id, holding copies whose streams have already passed
     * filterPublishers. A new subscriber joins with exactly these streams.
     */
    private val activePublishers: MutableMap<StreamId, Publisher> = mutableMapOf()
    /**
     * Replaced as a whole from subscriber events, while updateVideoSubscriptions flips each Feed's
     * send flag in place.
     */
    private var subscribedFeeds: List<Feed> = emptyList()

    /**
     * NONE means no subscriber handle. ATTACHING means an Attach is pending. JOINING means a join
     * was sent. JOINED means the server reported the subscriber as attached.
     */
    private enum class SubscriberPhase { NONE, ATTACHING, JOINING, JOINED }

    private var subscriberPhase = SubscriberPhase.NONE

    private val log get() = Timber.tag("JanusWebSocket")

    companion object {
        private const val SOCKET_NORMAL_CLOSURE = 1000
        // A plugin error with this code on the publisher handle is answered by joining the room
        // instead of raising an error.
        private const val VIDEOROOM_ERROR_ROOM_EXISTS = 427
        private const val MAX_SUBSCRIBER_JOIN_ATTEMPTS = 3
        private const val VIDEO_CODEC_H264 = "h264"
        // Multiplied by the attempt number, so the retries wait 1 s, 2 s and then 3 s.
        private val SUBSCRIBER_RETRY_DELAY = 1.toDuration(DurationUnit.SECONDS)
    }

    internal fun janusRtcEvents(): Flow<JanusRtcEvent> = janusEvents.receiveAsFlow()

    fun janusSocketStates(): StateFlow<JanusSocketObserver.SocketState> = janusSocketObserver.socketStates()

    /**
     * Has to run before any other call that sends. It also starts the single collector that feeds
     * every answer to handleJanusAnswer.
     */
    fun initialize(videoServerUrl: String) {
        var request = Request.Builder()
            .url(videoServerUrl)
            .build()
        webSocketRequest = request
        webSocket = httpClient.newWebSocket(request, janusSocketObserver.newSocketListener())

        // catch only covers errors from the answer flow itself. An exception thrown inside
        // handleJanusAnswer, such as one from unwrapAnswer, sits downstream of catch and reaches
        // coroutineScope instead.
        janusSocketObserver.janusAnswers()
            .catch { log.w("Janus failed: ${it.message}") }
            .onEach(::handleJanusAnswer)
            .launchIn(coroutineScope)
    }

    /**
     * Clears every session, handle and subscription field so that stale ids never leak into a new
     * session. It leaves isScreensharing and the janusEvents channel untouched.
     */
    fun close() {
        janusSocketObserver.detach()
        keepAliveJob?.cancel()
        keepAliveJob = null
        subscriberRetryJob?.cancel()
        subscriberRetryJob = null
        sessionId = SessionId.EMPTY
        transactions.clear()
        subscribedFeeds = emptyList()
        activePublishers.clear()

        subscriberHandleId = HandleId.EMPTY
        subscriberPhase = SubscriberPhase.NONE
        subscriberJoinAttempts = 0
        publisherHandleId = HandleId.EMPTY
        screenshareHandleId = HandleId.EMPTY

        // The check lets close run safely before initialize has ever opened a socket.
        if (::webSocket.isInitialized) webSocket.close(SOCKET_NORMAL_CLOSURE, null)
    }

    /**
     * Local publisher and screen offers go out with their own bitrates. The subscriber instead
     * replies to the offer that Janus sent.
     */
    fun handleSdp(sdp: SessionDescription, peerConnectionType: PeerConnectionType) =
        when (peerConnectionType) {
            PeerConnectionType.PUBLISHER -> createOffer(sdp, publisherHandleId, peerConnectionConfig.videoBitrate)
            PeerConnectionType.SUBSCRIBER -> subscriberCreateAnswer(sdp)
            PeerConnectionType.SCREEN_PUBLISHER -> createOffer(
                sdp,
                screenshareHandleId,
                peerConnectionConfig.screenshareVideoBitrate,
            )
        }

    /**
     * If the matching handle is still EMPTY, the message is sent with the EMPTY id.
     */
    fun handleIceCompleted(peerConnectionType: PeerConnectionType) =
        when (peerConnectionType) {
            PeerConnectionType.PUBLISHER -> trickleCandidateComplete(publisherHandleId)
            PeerConnectionType.SUBSCRIBER -> trickleCandidateComplete(subscriberHandleId)
            PeerConnectionType.SCREEN_PUBLISHER -> trickleCandidateComplete(screenshareHandleId)
        }

    fun handleIceCandidate(iceCandidate: IceCandidate, peerConnectionType: PeerConnectionType) =
        when (peerConnectionType) {
            PeerConnectionType.PUBLISHER -> trickleCandidate(publisherHandleId, iceCandidate)
            PeerConnectionType.SUBSCRIBER -> trickleCandidate(subscriberHandleId, iceCandidate)
            PeerConnectionType.SCREEN_PUBLISHER -> trickleCandidate(screenshareHandleId, iceCandidate)
        }

    /**
     * Registers no transaction. The renegotiation event comes back through
     * handleSubscriberEventAnswer, which forwards its Jsep as SubscriberJsep.
     */
    fun restartSubscriber() =
        sendMessage(
            JanusRequest.SubscriberConfigure(
                sessionId,
                subscriberHandleId,
                body = JanusRequest.SubscriberConfigure.Body(restart = true),
            ),
        )

    /**
     * Attaches right away with the current sessionId. The flag also lets createSession attach the
     * handle later.
     */
    fun startScreensharePublisher() {
        isScreensharing = true
        createScreenshareHandle()
    }

    fun stopScreensharePublisher() {
        isScreensharing = false
        if (screenshareHandleId != HandleId.EMPTY) {
            sendMessage(JanusRequest.Detach(sessionId, screenshareHandleId))
            screenshareHandleId = HandleId.EMPTY
        }
    }

    /**
     * Publisher and screen count as connected as soon as a handle is attached, not when WebRTC is
     * up. The subscriber counts only once it reaches JOINED.
     */
    fun isPeerConnected(peerConnectionType: PeerConnectionType): Boolean =
        when (peerConnectionType) {
            PeerConnectionType.PUBLISHER -> publisherHandleId != HandleId.EMPTY
            PeerConnectionType.SUBSCRIBER -> subscriberPhase == SubscriberPhase.JOINED
            PeerConnectionType.SCREEN_PUBLISHER -> screenshareHandleId != HandleId.EMPTY
        }

    /**
     * close clears sessionId, so nothing is attached on the new socket until createSession runs
     * again. The answer collector from initialize keeps running because the same observer is
     * reused.
     */
    fun restartSocket() {
        close()
        webSocket = httpClient.newWebSocket(webSocketRequest, janusSocketObserver.newSocketListener())
    }

    /**
     * Only flips feeds whose send flag differs from the request. For example, with video feeds A
     * (send=false) and B (send=true), subscribing A and B and unsubscribing B sends only A=true
     * and B=false.
     */
    fun updateVideoSubscriptions(
        subscriptionStreamIds: List<StreamId> = emptyList(),
        unsubscriptionStreamIds: List<StreamId> = emptyList(),
    ) {
        // Subscriptions can only be changed once the subscriber has joined.
        if (subscriberPhase != SubscriberPhase.JOINED) return

        val videoFeeds = subscribedFeeds.filter { feed -> feed.type == StreamType.VIDEO }

        val (subscribed, unsubscribed) = videoFeeds.partition { feed -> feed.send }

        // Subscribing is requested only for feeds not currently sent, and unsubscribing only for
        // feeds currently sent.
        val subscribedStreams = unsubscribed
            .filter { feed -> feed.streamId in subscriptionStreamIds }
            .map { feed -> JanusRequest.SubscriberConfigure.Body.SubscribedStream(feed.mid, true) }

        val unsubscribedStreams = subscribed
            .filter { feed -> feed.streamId in unsubscriptionStreamIds }
            .map { feed -> JanusRequest.SubscriberConfigure.Body.SubscribedStream(feed.mid, false) }

        // When nothing changes, no request goes out and no transaction is registered.
        if (subscribedStreams.isNotEmpty() || unsubscribedStreams.isNotEmpty()) {
            val msgToSend = JanusRequest.SubscriberConfigure(
                sessionId,
                subscriberHandleId,
                body = JanusRequest.SubscriberConfigure.Body(subscribedStreams + unsubscribedStreams),
            )

            // Local send flags change only after the configure event arrives without a plugin
            // error code. On failure they keep their old values.
            val transaction = JanusTransaction(
                transactionId = msgToSend.transactionId,
                onSuccess = {
                    subscribedFeeds.forEach { feed ->
                        // Update local subscription values
                        if (subscribedStreams.find { it.mid == feed.mid } != null) {
                            feed.send = true
                        }

                        if (unsubscribedStreams.find { it.mid == feed.mid } != null) {
                            feed.send = false
                        }
                    }
                },
            )

            transactions[msgToSend.transactionId] = transaction
            sendMessage(msgToSend)
        }
    }

    /**
     * Screenshare video feeds are left as they are. Camera feeds in the set are subscribed and all
     * other camera feeds are unsubscribed: with feeds X and Y and the set {X}, X is subscribed and
     * Y unsubscribed.
     */
    fun receiveCameraVideoOnly(cameraStreamIds: Set<StreamId>) {
        val videoStreams = subscribedFeeds.filter { feed -> feed.type == StreamType.VIDEO && !feed.streamId.isScreenshare() }

        val subscribeIds = videoStreams
            .filter { feed -> feed.streamId in cameraStreamIds }
            .map { feed -> feed.streamId }

        val unsubscribeIds = videoStreams
            .filter { feed -> feed.streamId !in cameraStreamIds }
            .map { feed -> feed.streamId }

        updateVideoSubscriptions(subscribeIds, unsubscribeIds)
    }

    /**
     * Pauses every video feed that is currently sent. resubscribeToVideoStreams reverses this for
     * every feed that is not sent.
     */
    fun unsubscribeVideoStreams() {
        val videoFeeds = subscribedFeeds
            .filter { feed -> feed.type == StreamType.VIDEO && feed.send }
            .map { feed -> feed.streamId }
        updateVideoSubscriptions(unsubscriptionStreamIds = videoFeeds)
    }

    fun resubscribeToVideoStreams() {
        val videoFeeds = subscribedFeeds
            .filter { feed -> feed.type == StreamType.VIDEO && !feed.send }
            .map { feed -> feed.streamId }
        updateVideoSubscriptions(subscriptionStreamIds = videoFeeds)
    }

    /**
     * Asks Janus for H.264 when the local SDP lists that codec. Otherwise the codec is left null.
     */
    private fun createOffer(sdp: SessionDescription, handleId: HandleId, bitrate: Int) {
        val codec = if (sdp.supportsCodec(VIDEO_CODEC_H264)) VIDEO_CODEC_H264 else null
        sendMessage(
            JanusRequest.PublisherOffer(
                body = JanusRequest.PublisherOffer.Body(videoCodec = codec, bitrate = bitrate),
                sessionId = sessionId,
                senderHandleId = handleId,
                jsep = Jsep(sdp.type.canonicalForm(), sdp.description),
            ),
        )
    }

    private fun subscriberCreateAnswer(sdp: SessionDescription) {
        sendMessage(
            JanusRequest.SubscriberAnswer(
                body = JanusRequest.SubscriberAnswer.Body(roomId),
                sessionId = sessionId,
                senderHandleId = subscriberHandleId,
                jsep = Jsep(sdp.type.canonicalForm(), sdp.description),
            ),
        )
    }

    private fun trickleCandidate(handleId: HandleId, iceCandidate: IceCandidate) =
        sendMessage(
            JanusRequest.Trickle(
                sessionId = sessionId,
                senderHandleId = handleId,
                candidate = with(iceCandidate) {
                    JanusRequest.Trickle.Candidate(sdp, sdpMid, sdpMLineIndex)
                },
            ),
        )

    private fun trickleCandidateComplete(handleId: HandleId) =
        sendMessage(JanusRequest.CompleteTrickle(sessionId, handleId))

    /**
     * Create, attach and detach acknowledgements are matched by transaction id. Plugin replies
     * arrive as EventAnswer, and the other answer types are server notices about a handle.
     */
    private fun handleJanusAnswer(answer: JanusAnswer) =
        when (answer) {
            is JanusAnswer.AttachAnswer -> handleTransactionAnswer(answer)
            is JanusAnswer.CreateAnswer -> handleTransactionAnswer(answer)
            is JanusAnswer.DetachAnswer -> handleTransactionAnswer(answer)
            is JanusAnswer.EventAnswer -> handleEventAnswer(answer)
            is JanusAnswer.ErrorAnswer -> handleErrorAnswer(answer)
            is JanusAnswer.KeepAliveAnswer -> log.d("Janus Server ACK")
            is JanusAnswer.MediaAnswer -> requestKeyFrame(answer)
            is JanusAnswer.WebRtcUpAnswer -> handleConnectedAnswer(answer)
            is JanusAnswer.UnknownAnswer -> log.w(answer.toString())
            is JanusAnswer.HangupAnswer -> handleHangup(answer)
        }

    /**
     * Compares against EMPTY so that a hangup from an unknown sender is not taken as the
     * publisher's while no publisher handle exists.
     */
    private fun handleHangup(answer: JanusAnswer.HangupAnswer) {
        log.w("Janus hangup for handle ${answer.sender}: ${answer.reason}")
        // A publisher hangup is surfaced as an error.
        if (answer.sender == publisherHandleId && publisherHandleId != HandleId.EMPTY) {
            janusEvents.trySend(
                JanusRtcEvent.JanusError(RuntimeException("Janus publisher hangup: ${answer.reason}")),
            )
        }
        // Subscriber and screenshare hangups are only logged.
    }

    /**
     * Sends a key-frame request for the handle that reported receiving video.
     */
    private fun requestKeyFrame(mediaAnswer: JanusAnswer.MediaAnswer) {
        // Request a key frame once video media is being received.
        if (mediaAnswer.type == StreamType.VIDEO && mediaAnswer.isReceiving) {
            sendMessage(JanusRequest.RequestKeyframe(sessionId, mediaAnswer.sender))
        }
    }

    /**
     * An answer whose transaction id is not registered is dropped silently.
     */
    private fun handleTransactionAnswer(answer: JanusAnswer) {
        transactions[answer.transactionId]?.onSuccess?.invoke(answer)
        transactions.remove(answer.transactionId)
    }

    /**
     * Every error answer becomes a JanusError event. The message can read "null" when the answer
     * carries no error code.
     */
    private fun handleErrorAnswer(errorAnswer: JanusAnswer.ErrorAnswer) {
        log.w("Janus Server Error: $errorAnswer")
        // Drop the pending transaction of the failed request, if any.
        if (transactions[errorAnswer.transactionId] != null) {
            transactions.remove(errorAnswer.transactionId)
        }
        janusEvents.trySend(
            JanusRtcEvent.JanusError(RuntimeException("Janus Error: ${errorAnswer.error?.errorCode}")),
        )
    }

    private fun handleEventAnswer(answer: JanusAnswer.EventAnswer) {
        // The transaction is removed before the plugin error check below, and its callback runs
        // only when the event carries no error code.
        val transaction = transactions.remove(answer.transactionId)

        // A plugin error ends processing here, so the event is not routed and its publishers,
        // leaving and unpublished fields are ignored.
        answer.pluginData.plugin.errorCode?.let {
            handlePluginError(answer.sender, it)
            return
        }
        transaction?.onSuccess?.invoke(answer)
        when (answer.sender) {
            publisherHandleId -> handlePublisherEventAnswer(answer)
            subscriberHandleId -> handleSubscriberEventAnswer(answer)
            screenshareHandleId -> handleScreenshareEventAnswer(answer)
            else -> log.w("Unexpected janus handleId: ${answer.sender}")
        }

        val plugin = answer.pluginData.plugin
        // Track new publishers and subscribe to their streams.
        val newPublishers = filterPublishers(plugin.publishers)
        // Events from the screenshare handle never add publishers or start subscriptions. A
        // publisher passes this check even if filterPublishers removed all of its streams.
        if (newPublishers.isNotEmpty() && answer.sender != screenshareHandleId) {
            newPublishers.forEach { publisher ->
                activePublishers[publisher.streamId] = publisher
            }

            // In NONE, attaching a handle makes the attach callback join with every active
            // publisher. During ATTACHING the callback reads activePublishers later, so these are
            // still picked up. During JOINING they are only stored until the started event
            // subscribes them.
            when (subscriberPhase) {
                SubscriberPhase.NONE -> createSubscriberHandle()
                SubscriberPhase.ATTACHING, SubscriberPhase.JOINING -> Unit
                SubscriberPhase.JOINED -> subscribeToStreams(mapToSubscriptionStreams(newPublishers))
            }
        }

        // Publisher left or unpublished.
        plugin.leaving?.let { removePublisher(it) }
        plugin.unpublished?.let { removePublisher(it) }
    }

    /**
     * Filtering into a list first avoids removing from the map while iterating its values view. An
     * update event is sent only when some subscribed feed is actually dropped.
     */
    private fun removePublisher(feedId: FeedId) {
        activePublishers.values.filter { it.feedId == feedId }
            .forEach { activePublishers.remove(it.streamId) }
        val remaining = subscribedFeeds.filterNot { it.feedId == feedId }
        if (remaining.size != subscribedFeeds.size) {
            subscribedFeeds = remaining
            janusEvents.trySend(JanusRtcEvent.SubscribedFeedsUpdate(remaining))
        }
    }

    /**
     * A subscriber error triggers a retry only during JOINING. Screenshare errors and subscriber
     * errors in other phases are only logged.
     */
    private fun handlePluginError(sender: HandleId, code: Int) {
        log.w("Janus videoroom error $code for handle $sender")
        if (sender == HandleId.EMPTY) return
        when (sender) {
            publisherHandleId ->
                if (code == VIDEOROOM_ERROR_ROOM_EXISTS) {
                    publisherJoinRoom()
                } else {
                    janusEvents.trySend(JanusRtcEvent.JanusError(RuntimeException("Janus videoroom error: $code")))
                }
            subscriberHandleId -> if (subscriberPhase == SubscriberPhase.JOINING) retrySubscriberJoin()
        }
    }

    /**
     * Always detaches the failed handle and returns to NONE. After three delayed retries the count
     * stays at the maximum, so later join failures get no retry until a join succeeds or close
     * runs.
     */
    private fun retrySubscriberJoin() {
        val failedHandleId = subscriberHandleId
        subscriberHandleId = HandleId.EMPTY
        subscriberPhase = SubscriberPhase.NONE
        sendMessage(JanusRequest.Detach(sessionId, failedHandleId))

        if (subscriberJoinAttempts >= MAX_SUBSCRIBER_JOIN_ATTEMPTS) return

        subscriberJoinAttempts++
        val sessionIdAtRetry = sessionId
        subscriberRetryJob?.cancel()
        subscriberRetryJob = coroutineScope.launch {
            delay(SUBSCRIBER_RETRY_DELAY * subscriberJoinAttempts)
            if (sessionIdAtRetry == sessionId && subscriberPhase == SubscriberPhase.NONE) {
                createSubscriberHandle()
            }
        }
    }

    /**
     * Drops the user's own streams and dummy publishers. It keeps each other publisher, even one
     * left with no streams.
     */
    private fun filterPublishers(publishers: List<Publisher>): List<Publisher> {
        val supportedProfileIds = decoderFactory.supportedCodecs
            .mapNotNull { codec -> codec.params["profile-level-id"] }

        return publishers
            .filterNot { it.streamId.toUserId() == userId || it.dummy }
            .map { publisher ->
                // Keep only streams with a supported H.264 profile that are not already in subscribedFeeds.
                val streams = publisher.streams.filter {
                    // Compares only the first four characters: a stream profile "abcd12" passes if
                    // any decoder profile-level-id starts with "abcd". Streams with no H.264
                    // profile always pass.
                    val codecSupported = it.h264Profile == null || supportedProfileIds.any { supportedId ->
                        supportedId.startsWith(it.h264Profile.take(4))
                    }

                    if (!codecSupported) {
                        log.w("Dropping video stream for: ${publisher.streamId}")
                        log.e("Unsupported video stream h264 profile: ${it.h264Profile}")
                    }

                    // Also removes streams that already appear in subscribedFeeds, so a publisher
                    // seen again is not subscribed twice.
                    codecSupported &&
                        subscribedFeeds.none { feed ->
                            feed.feedId == publisher.feedId &&
                                feed.feedMid == it.mid &&
                                feed.type == it.type &&
                                feed.streamId == publisher.streamId
                        }
                }

                publisher.copy(streams = streams)
            }
    }

    private fun handlePublisherEventAnswer(answer: JanusAnswer.EventAnswer) {
        // Join the room if it exists, otherwise create it. Joined events and the Jsep are sent
        // up through the channel.
        val plugin = answer.pluginData.plugin
        // roomExists answers the Exists request from checkRoomExistence. A missing room is created
        // first, and the CREATED event then triggers the join.
        plugin.roomExists?.let {
            if (it) publisherJoinRoom() else createJanusRoom()
        }
        when (plugin.videoRoomEvent) {
            VideoRoomEvent.CREATED -> publisherJoinRoom()
            VideoRoomEvent.JOINED -> janusEvents.trySend(JanusRtcEvent.PublisherJoined)
            else -> Unit
        }
        answer.jsep?.let { janusEvents.trySend(JanusRtcEvent.PublisherJsep(it)) }
    }

    private fun handleScreenshareEventAnswer(answer: JanusAnswer.EventAnswer) {
        if (answer.pluginData.plugin.videoRoomEvent == VideoRoomEvent.JOINED) {
            janusEvents.trySend(JanusRtcEvent.ScreenPublisherJoined)
        }

        answer.jsep?.let { janusEvents.trySend(JanusRtcEvent.ScreenPublisherJsep(it)) }
    }

    /**
     * Runs only for events whose sender equals subscriberHandleId.
     */
    private fun handleSubscriberEventAnswer(answer: JanusAnswer.EventAnswer) {
        val plugin = answer.pluginData.plugin
        // This will handle both the initial list of subscriptionFeeds as well as
        // the update event.
        if (plugin.videoRoomEvent == VideoRoomEvent.ATTACHED || plugin.videoRoomEvent == VideoRoomEvent.UPDATED) {
            // Empty feed lists are ignored.
            if (plugin.feeds.isNotEmpty()) {
                subscribedFeeds = plugin.feeds
                janusEvents.trySend(JanusRtcEvent.SubscribedFeedsUpdate(plugin.feeds))
            }
        }

        answer.jsep?.let { janusEvents.trySend(JanusRtcEvent.SubscriberJsep(it)) }

        // This is the only place the subscriber becomes JOINED. It also resets the retry count.
        if (answer.pluginData.plugin.videoRoomEvent == VideoRoomEvent.ATTACHED &&
            subscriberPhase == SubscriberPhase.JOINING
        ) {
            subscriberPhase = SubscriberPhase.JOINED
            subscriberJoinAttempts = 0
        }

        // subscribedFeeds was updated above, so filterPublishers leaves out streams already listed
        // there and subscribes only to missing ones.
        if (answer.pluginData.plugin.started != null) {
            janusEvents.trySend(JanusRtcEvent.CheckActiveFeeds)
            // Subscribe to the publishers that are already active.
            val streams = mapToSubscriptionStreams(filterPublishers(activePublishers.values.toList()))
            subscribeToStreams(streams)
        }
    }

    /**
     * Routes the WebRTC-up notice by handle. Only the publisher event carries the session id.
     */
    private fun handleConnectedAnswer(webRtcUpAnswer: JanusAnswer.WebRtcUpAnswer) {
        when (webRtcUpAnswer.sender) {
            publisherHandleId -> janusEvents.trySend(JanusRtcEvent.PublisherConnected(sessionId))
            screenshareHandleId -> janusEvents.trySend(JanusRtcEvent.ScreenPublisherConnected)
            subscriberHandleId -> janusEvents.trySend(JanusRtcEvent.SubscriberConnected)
            else -> log.w("Unexpected sender: ${webRtcUpAnswer.sender}")
        }
    }

    /**
     * The exception is thrown inside a transaction callback, and so out of handleJanusAnswer.
     */
    @Suppress("UNCHECKED_CAST")
    private inline fun <reified T : JanusAnswer> unwrapAnswer(answer: JanusAnswer): T =
        (answer as? T) ?: throw IllegalStateException("Unexpected Server Response $answer")

    // SOCKET WRITES //

    fun createSession() {
        // Create carries no session id. Everything else waits for the callback, because every
        // later request needs the id it returns.
        val createMsg = JanusRequest.Create()
        val createTransaction = JanusTransaction(
            transactionId = createMsg.transactionId,
            onSuccess = {
                val answer = unwrapAnswer<JanusAnswer.CreateAnswer>(it)
                sessionId = answer.data.id
                // Has to be done after receiving a valid SessionId from Janus Server
                startKeepAlive()
                createPublisherHandle()
                if (isScreensharing) createScreenshareHandle()
            },
        )

        transactions[createMsg.transactionId] = createTransaction
        sendMessage(createMsg)
    }

    /**
     * Once attached, the handle immediately checks whether the room exists, and
     * handlePublisherEventAnswer continues from that reply.
     */
    private fun createPublisherHandle() {
        val attachMessage = JanusRequest.Attach(sessionId)
        val transaction = JanusTransaction(
            transactionId = attachMessage.transactionId,
            onSuccess = {
                val answer = unwrapAnswer<JanusAnswer.AttachAnswer>(it)
                publisherHandleId = answer.data.id
                checkRoomExistence(publisherHandleId)
            },
        )

        transactions[attachMessage.transactionId] = transaction
        sendMessage(attachMessage)
    }

    /**
     * Joins as soon as the handle is attached, using the stream id built with toStreamId(true).
     */
    private fun createScreenshareHandle() {
        val attachMessage = JanusRequest.Attach(sessionId)
        val transaction = JanusTransaction(
            transactionId = attachMessage.transactionId,
            onSuccess = {
                val answer = unwrapAnswer<JanusAnswer.AttachAnswer>(it)
                screenshareHandleId = answer.data.id
                screensharePublisherJoinRoom()
            },
        )

        transactions[attachMessage.transactionId] = transaction
        sendMessage(attachMessage)
    }

    private fun createSubscriberHandle() {
        // Set before sending, so new-publisher events that arrive while the Attach is pending do
        // not start a second attach.
        subscriberPhase = SubscriberPhase.ATTACHING
        val attachMsg = JanusRequest.Attach(sessionId)
        val transaction = JanusTransaction(
            transactionId = attachMsg.transactionId,
            onSuccess = {
                val answer = unwrapAnswer<JanusAnswer.AttachAnswer>(it)
                subscriberHandleId = answer.data.id
                // Join with the streams of the active publishers, not with subscribedFeeds.
                val pendingSubscriptions = mapToSubscriptionStreams(activePublishers.values.toList())
                if (pendingSubscriptions.isEmpty()) {
                    // Nothing to subscribe to: detach the handle we just attached.
                    sendMessage(JanusRequest.Detach(sessionId, subscriberHandleId))
                    // Returning to NONE lets the next new-publisher event attach a fresh handle.
                    subscriberHandleId = HandleId.EMPTY
                    subscriberPhase = SubscriberPhase.NONE
                } else {
                    subscriberPhase = SubscriberPhase.JOINING
                    subscriberJoinRoom(pendingSubscriptions)
                }
            },
        )

        transactions[attachMsg.transactionId] = transaction
        sendMessage(attachMsg)
    }

    /**
     * The reply is an EventAnswer whose roomExists field is handled in handlePublisherEventAnswer.
     */
    private fun checkRoomExistence(handleId: HandleId) =
        sendMessage(
            JanusRequest.Exists(
                sessionId = sessionId,
                senderHandleId = handleId,
                body = JanusRequest.Exists.Body(roomId = roomId),
            ),
        )

    private fun createJanusRoom() =
        sendMessage(
            JanusRequest.CreateRoom(
                sessionId,
                publisherHandleId,
                JanusRequest.CreateRoom.Body(roomId = roomId),
            ),
        )

    /**
     * Uses toStreamId(false), whereas the screenshare join uses toStreamId(true).
     */
    private fun publisherJoinRoom() =
        sendMessage(
            JanusRequest.PublisherJoin(
                body = JanusRequest.PublisherJoin.Body(roomId, userId.toStreamId(false)),
                sessionId = sessionId,
                senderHandleId = publisherHandleId,
            ),
        )

    private fun screensharePublisherJoinRoom() =
        sendMessage(
            JanusRequest.PublisherJoin(
                body = JanusRequest.PublisherJoin.Body(roomId, userId.toStreamId(true)),
                sessionId = sessionId,
                senderHandleId = screenshareHandleId,
            ),
        )

    /**
     * An empty list sends nothing.
     */
    private fun subscribeToStreams(streams: List<JanusRequest.Subscribe.Stream>) {
        if (streams.isEmpty()) return
        sendMessage(
            JanusRequest.Subscribe(
                JanusRequest.Subscribe.Body(streams),
                sessionId,
                subscriberHandleId,
            ),
        )
    }

    /**
     * Sent only from the attach callback. The reply that marks JOINED arrives as an ATTACHED
     * event.
     */
    private fun subscriberJoinRoom(streams: List<JanusRequest.Subscribe.Stream>) =
        sendMessage(
            JanusRequest.SubscriberJoin(
                body = JanusRequest.SubscriberJoin.Body(roomId, streams),
                sessionId = sessionId,
                senderHandleId = subscriberHandleId,
            ),
        )

    /**
     * Each tick reads sessionId when it fires, so keep-alives follow the current session.
     */
    private fun startKeepAlive() {
        if (keepAliveJob != null) return
        keepAliveJob = tickerFlow(15.toDuration(DurationUnit.SECONDS)).onEach {
            sendMessage(JanusRequest.KeepAlive(sessionId))
        }.launchIn(coroutineScope)
    }

    /**
     * The log line goes through JanusLogRedaction, while the socket receives the full message. The
     * boolean returned by send is ignored.
     */
    private fun sendMessage(request: JanusRequest) {
        val message = json.encodeToString(JanusRequest.serializer(), request)
        log.d("Sending message: ${JanusLogRedaction.redact(message)}")
        webSocket.send(message)
    }

    /**
     * Publishers with an EMPTY feed id are skipped. A publisher with two streams produces two
     * Stream entries, one per mid.
     */
    private fun mapToSubscriptionStreams(publishers: List<Publisher>): List<JanusRequest.Subscribe.Stream> =
        publishers
            .filter { it.feedId != FeedId.EMPTY } // Don't subscribe to publishers without a feedId
            .flatMap { publisher ->
                publisher.streams.map { stream ->
                    JanusRequest.Subscribe.Stream(publisher.feedId, stream.mid)
                }
            }
}
