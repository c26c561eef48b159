package fm.here.webrtc.janus.data

import fm.here.webrtc.data.HandleId
import fm.here.webrtc.data.Jsep
import fm.here.webrtc.data.RoomId
import kotlin.random.Random
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Decimal text of a random signed Long, so an id may begin with '-', e.g. "-42".
 */
fun generateTransactionId(): TransactionId = TransactionId(Random.nextLong().toString())

/**
 * Every request serializes its event as "janus"; the transaction id defaults to
 * generateTransactionId() unless one is passed, so no two default-built requests share one.
 */
@Serializable
sealed class JanusRequest(
    @SerialName("janus")
    val event: JanusRequestEvent,
    @SerialName("transaction")
    val transactionId: TransactionId = generateTransactionId(),
) {

    /**
     * Attach needs an existing session id.
     */
    @Serializable
    data class Attach(
        @SerialName("session_id")
        val sessionId: SessionId,
    ) : JanusRequest(JanusRequestEvent.ATTACH) {
        // Always attaches to the video room plugin.
        @SerialName("plugin")
        val plugin: String = "janus.plugin.videoroom"
    }

    @Serializable
    data class CompleteTrickle(
        @SerialName("session_id")
        val sessionId: SessionId,
        @SerialName("handle_id")
        val handleId: HandleId,
        val candidate: CompletedCandidate = CompletedCandidate()
    ) : JanusRequest(JanusRequestEvent.TRICKLE) {

        @Serializable
        class CompletedCandidate {
            /**
             * Fixed at true: no constructor sets it.
             */
            val completed: Boolean = true
        }
    }

    /**
     * Carries only the CREATE event, with no session or handle.
     */
    @Serializable
    class Create : JanusRequest(JanusRequestEvent.CREATE)

    /**
     * Goes out as a MESSAGE event for this session and handle; the room settings travel in body.
     */
    @Serializable
    data class CreateRoom(
        @SerialName("session_id")
        val sessionId: SessionId,
        @SerialName("handle_id")
        val handleId: HandleId,
        @SerialName("body")
        val body: Body,
    ) : JanusRequest(event = JanusRequestEvent.MESSAGE) {

        // Only the room id is a constructor parameter; the other fields keep fixed defaults
        @Serializable
        @Suppress("unused")
        data class Body(
            @SerialName("room")
            val roomId: RoomId
        ) {
            /**
             * These constant fields are encoded only when the serializer has encodeDefaults
             * enabled; otherwise kotlinx.serialization omits properties equal to their defaults.
             */
            @SerialName("request")
            val request: String = "create"

            @SerialName("videocodec")
            val codec: String = "h264,av1,vp8"

            @SerialName("h264_profile")
            val profile: String = "42e01f"

            @SerialName("publishers")
            val publishers: Int = 50

            @SerialName("fir_freq")
            val freq: Int = 10

            @SerialName("bitrate")
            val bitrate: Int = 2_500_000

            @SerialName("dummy_publisher")
            val dummyPublisher: Boolean = true

            @SerialName("dummy_streams")
            val dummyStreams: List<DummyStream> = listOf(DummyStream())

            @Serializable
            class DummyStream {
                @SerialName("codec")
                val codec: String = "opus"
            }
        }
    }

    /**
     * Each Detach gets a fresh random transaction id, but data-class equality ignores it,
     * comparing only session and handle.
     */
    @Serializable
    data class Detach internal constructor(
        @SerialName("session_id") val sessionId: SessionId,
        @SerialName("handle_id") val handleId: HandleId
    ) : JanusRequest(JanusRequestEvent.DETACH)

    /**
     * Sent as a "message" event on the given session and handle.
     */
    @Serializable
    data class Exists(
        @SerialName("session_id") val sessionId: SessionId,
        @SerialName("handle_id") val senderHandleId: HandleId,
        @SerialName("body") val body: Body
    ) : JanusRequest(event = JanusRequestEvent.MESSAGE) {

        @Serializable
        data class Body(
            @SerialName("room") val roomId: RoomId
        ) {
            // Fixed request name; not part of the constructor, equality or copy.
            @SerialName("request")
            val request: String = "exists"
        }
    }

    // Keep-alive request for a session; the transaction id keeps its default.
    @Serializable
    internal data class KeepAlive(
        @SerialName("session_id")
        val sessionId: SessionId
    ) : JanusRequest(
        event = JanusRequestEvent.KEEPALIVE
    )

    /**
     * Equality covers only body and ids, never the inherited transaction id.
     */
    @Serializable
    data class PublisherJoin(
        val body: Body,
        @SerialName("session_id") val sessionId: SessionId,
        @SerialName("handle_id") val senderHandleId: HandleId
    ) : JanusRequest(JanusRequestEvent.MESSAGE) {

        @Serializable
        data class Body(
            @SerialName("room") val roomId: RoomId,
            @SerialName("display") val streamId: StreamId,
        ) {
            // Fixed values of a publisher join; serialized but not part of equality or copy.
            val request: String = "join"
            val ptype: String = "publisher"
        }
    }

    /**
     * Always sent as a MESSAGE event; no transaction id can be passed in.
     */
    @Serializable
    data class PublisherOffer(
        val body: Body,
        @SerialName("session_id") val sessionId: SessionId,
        @SerialName("handle_id") val senderHandleId: HandleId,
        val jsep: Jsep
    ) : JanusRequest(JanusRequestEvent.MESSAGE) {

        @Serializable
        data class Body(
            @SerialName("videocodec") val videoCodec: String?,
            val bitrate: Int
        ) {
            // Serialized with the request but not part of equality, copy or toString.
            val audio: Boolean = true
            val video: Boolean = true
            val data: Boolean = true
            val request: String = "configure"
        }
    }

    // Asks the plugin on the given handle to send a new keyframe.
    @Serializable
    data class RequestKeyframe(
        @SerialName("session_id")
        val sessionId: SessionId,
        @SerialName("handle_id")
        val handleId: HandleId
    ) : JanusRequest(event = JanusRequestEvent.MESSAGE) {

        /**
         * Body and its fields hold only default values, so kotlinx.serialization leaves them out
         * unless the Json instance sets encodeDefaults; without that, this request is sent with no
         * body.
         */
        @SerialName("body")
        val body: Body = Body()

        @Serializable
        class Body {
            @SerialName("request")
            val request: String = "configure"

            @SerialName("keyframe")
            val keyframe: Boolean = true
        }
    }

    /**
     * A Subscribe is always sent as a MESSAGE event for one session and handle.
     */
    @Serializable
    data class Subscribe(
        @SerialName("body")
        val body: Body,
        @SerialName("session_id")
        val sessionId: SessionId,
        @SerialName("handle_id")
        val handleId: HandleId
    ) : JanusRequest(event = JanusRequestEvent.MESSAGE) {

        @Serializable
        data class Body(
            val streams: List<Stream> = emptyList()
        ) {
            /**
             * Fixed to "subscribe" and not settable. kotlinx.serialization writes defaulted
             * properties only when the Json instance encodes defaults.
             */
            val request: String = "subscribe"
        }

        @Serializable
        data class Stream(
            @SerialName("feed") val feedId: FeedId,
            val mid: String? = null,
        )
    }

    // Message request that configures a subscriber handle within a session.
    @Serializable
    data class SubscriberConfigure(
        @SerialName("session_id") val sessionId: SessionId,
        @SerialName("handle_id") val handleId: HandleId,
        @SerialName("body") val body: Body,
    ) : JanusRequest(JanusRequestEvent.MESSAGE) {
        /**
         * @param streams Streams to configure and their state
         * @param restart Whether the plugin should generate a new offer to apply the changes
         */
        @Serializable
        data class Body(
            val streams: List<SubscribedStream>? = null,
            val restart: Boolean = false
        ) {
            // Always "configure"; kept out of equals, hashCode, toString and copy.
            val request: String = "configure"

            /**
             * @param mid Media identifier of the stream
             * @param send Whether to subscribe to the stream or not
             */
            @Serializable
            data class SubscribedStream(
                val mid: String,
                val send: Boolean
            )
        }
    }

    /**
     * Pairs the "start" request for a room with the subscriber's jsep on one session handle.
     */
    @Serializable
    data class SubscriberAnswer(
        @SerialName("body") val body: Body,
        @SerialName("session_id") val sessionId: SessionId,
        @SerialName("handle_id") val senderHandleId: HandleId,
        @SerialName("jsep") val jsep: Jsep
    ) : JanusRequest(event = JanusRequestEvent.MESSAGE) {
        @Serializable
        data class Body(
            @SerialName("room") val roomId: RoomId
        ) {
            // Kept out of the constructor so equality, hashing and copy use only the room.
            @SerialName("request")
            val request: String = "start"
        }
    }

    /**
     * Always sent with "janus" set to message.
     */
    @Serializable
    data class SubscriberJoin(
        val body: Body,
        @SerialName("session_id") val sessionId: SessionId,
        @SerialName("handle_id") val senderHandleId: HandleId
    ) : JanusRequest(JanusRequestEvent.MESSAGE) {
        @Serializable
        data class Body(
            @SerialName("room") val roomId: RoomId,
            val streams: List<Subscribe.Stream> = emptyList()
        ) {
            // Fixed values sent with every subscriber join; not part of equality or copy.
            val request: String = "join"
            val ptype: String = "subscriber"
        }
    }

    @Serializable
    data class Trickle(
        @SerialName("session_id")
        val sessionId: SessionId,
        @SerialName("handle_id")
        val senderHandleId: HandleId,
        val candidate: Candidate
    ) : JanusRequest(event = JanusRequestEvent.TRICKLE) {

        /**
         * Fields serialize under their camelCase names, unlike the snake_case ids above.
         */
        @Serializable
        data class Candidate(
            val candidate: String,
            val sdpMid: String,
            val sdpMLineIndex: Int
        )
    }
}
