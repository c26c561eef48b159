/*
 * Checks the Janus wire format and the video room handshake that JanusWebSocket drives over it.
 * Requests are encoded with JanusRequest's serializer and parsed back into JSON objects, so
 * assertions name the keys the server sees. Replies are decoded from raw text into the JanusAnswer
 * subtype their fields select. Gateway stands in for OkHttp: it captures the listener
 * JanusWebSocket registers, records each message sent, and feeds server replies back through that
 * listener on the test thread. The handshake tests follow create, attach and exists, then room
 * creation or join, then one subscriber attach, join, attached and start.
 */
package fm.here.webrtc

import fm.here.base.data.UserId
import fm.here.webrtc.data.HandleId
import fm.here.webrtc.data.Jsep
import fm.here.webrtc.data.RoomId
import fm.here.webrtc.janus.data.FeedId
import fm.here.webrtc.janus.data.JanusAnswer
import fm.here.webrtc.janus.data.JanusAnswer.EventAnswer.PluginDataContainer.PluginData.VideoRoomEvent
import fm.here.webrtc.janus.data.JanusRequest
import fm.here.webrtc.janus.data.SessionId
import fm.here.webrtc.janus.data.StreamId
import fm.here.webrtc.janus.data.StreamType
import fm.here.webrtc.janus.data.TransactionId
import fm.here.webrtc.janus.socket.JanusSocketObserver
import fm.here.webrtc.janus.socket.JanusWebSocket
import fm.here.webrtc.rtc.data.PeerConnectionConfig
import fm.here.webrtc.rtc.data.PeerConnectionType
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.boolean
import kotlinx.serialization.json.int
import kotlinx.serialization.json.jsonArray
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import kotlinx.serialization.json.long
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.WebSocket
import okhttp3.WebSocketListener
import okio.ByteString
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.webrtc.SessionDescription
import org.webrtc.VideoCodecInfo
import org.webrtc.VideoDecoder
import org.webrtc.VideoDecoderFactory

/**
 * Janus requests as sent, replies as read, and the video room handshake JanusWebSocket runs on
 * them. The Json is configured as CallSessionImpl and WebRtcModule configure theirs.
 */
class JanusProtocolTest {
    /**
     * ignoreUnknownKeys lets replies carry fields no answer class declares, and encodeDefaults
     * puts every default, such as the codec settings, into requests. explicitNulls false leaves
     * null fields out instead of writing null.
     */
    private val json = Json {
        isLenient = true
        encodeDefaults = true
        ignoreUnknownKeys = true
        explicitNulls = false
    }

    /**
     * Re-parsing the encoded string lets tests look up fields by key regardless of their order or
     * formatting.
     */
    private fun encode(request: JanusRequest): JsonObject =
        json.parseToJsonElement(json.encodeToString(JanusRequest.serializer(), request)).jsonObject

    /**
     * getValue throws for a missing key, so an absent field fails the test; content gives numbers
     * and booleans as their text too.
     */
    private fun JsonObject.string(key: String) = getValue(key).jsonPrimitive.content

    @Test
    fun requestsCarryTheVideoRoomFields() {
        val session = SessionId(7u)
        val handle = HandleId(9u)
        val room = RoomId("room-1")

        val create = encode(JanusRequest.Create())
        assertEquals("create", create.string("janus"))
        assertTrue(create.string("transaction").isNotEmpty())
        // Each Create gets a fresh transaction id; the handshake tests echo it back in replies.
        assertFalse(JanusRequest.Create().transactionId == JanusRequest.Create().transactionId)

        val attach = encode(JanusRequest.Attach(session))
        assertEquals("attach", attach.string("janus"))
        // The unsigned SessionId is written as a plain JSON number.
        assertEquals(7L, attach.getValue("session_id").jsonPrimitive.long)
        assertEquals("janus.plugin.videoroom", attach.string("plugin"))

        val createRoom = encode(JanusRequest.CreateRoom(session, handle, JanusRequest.CreateRoom.Body(room))).getValue("body").jsonObject
        assertEquals("create", createRoom.string("request"))
        assertEquals("room-1", createRoom.string("room"))
        // These values are not passed in: they are Body's defaults, written because encodeDefaults
        // is on.
        assertEquals("h264,av1,vp8", createRoom.string("videocodec"))
        assertEquals("42e01f", createRoom.string("h264_profile"))
        assertEquals(50, createRoom.getValue("publishers").jsonPrimitive.int)
        assertEquals(2_500_000, createRoom.getValue("bitrate").jsonPrimitive.int)
        assertTrue(createRoom.getValue("dummy_publisher").jsonPrimitive.boolean)
        assertEquals("opus", createRoom.getValue("dummy_streams").jsonArray.single().jsonObject.string("codec"))

        // Note the argument order: PublisherJoin and PublisherOffer take the body first, while
        // Attach and CreateRoom take session and handle first.
        val join = encode(JanusRequest.PublisherJoin(JanusRequest.PublisherJoin.Body(room, StreamId("screen-u1")), session, handle))
        assertEquals("message", join.string("janus"))
        assertEquals(9L, join.getValue("handle_id").jsonPrimitive.long)
        assertEquals(
            mapOf("request" to "join", "ptype" to "publisher", "room" to "room-1", "display" to "screen-u1"),
            join.getValue("body").jsonObject.mapValues { it.value.jsonPrimitive.content },
        )

        val offer = encode(JanusRequest.PublisherOffer(JanusRequest.PublisherOffer.Body(null, 500_000), session, handle, Jsep("offer", "v=0")))
        val offerBody = offer.getValue("body").jsonObject
        assertEquals("configure", offerBody.string("request"))
        assertEquals(500_000, offerBody.getValue("bitrate").jsonPrimitive.int)
        // audio and data are both on in the offer body, though neither was passed.
        assertTrue(offerBody.getValue("audio").jsonPrimitive.boolean && offerBody.getValue("data").jsonPrimitive.boolean)
        // A null codec is left out, so the room's own codec choice applies.
        assertFalse("videocodec" in offerBody)
        assertEquals("offer", offer.getValue("jsep").jsonObject.string("type"))

        val subscriberJoin = encode(
            JanusRequest.SubscriberJoin(
                JanusRequest.SubscriberJoin.Body(room, listOf(JanusRequest.Subscribe.Stream(FeedId("f1"), "0"))),
                session,
                handle,
            ),
        ).getValue("body").jsonObject
        assertEquals("subscriber", subscriberJoin.string("ptype"))
        // Each stream entry holds only feed and mid.
        assertEquals(mapOf("feed" to "f1", "mid" to "0"), subscriberJoin.getValue("streams").jsonArray.single().jsonObject.mapValues { it.value.jsonPrimitive.content })

        val configure = encode(
            JanusRequest.SubscriberConfigure(
                session,
                handle,
                JanusRequest.SubscriberConfigure.Body(listOf(JanusRequest.SubscriberConfigure.Body.SubscribedStream("0", false))),
            ),
        ).getValue("body").jsonObject
        assertEquals("configure", configure.string("request"))
        // restart and send are written as false rather than left out.
        assertFalse(configure.getValue("restart").jsonPrimitive.boolean)
        assertFalse(configure.getValue("streams").jsonArray.single().jsonObject.getValue("send").jsonPrimitive.boolean)

        val keyframe = encode(JanusRequest.RequestKeyframe(session, handle)).getValue("body").jsonObject
        assertTrue(keyframe.getValue("keyframe").jsonPrimitive.boolean)

        val trickle = encode(JanusRequest.Trickle(session, handle, JanusRequest.Trickle.Candidate("candidate:1", "0", 0)))
        assertEquals("trickle", trickle.string("janus"))
        assertEquals("0", trickle.getValue("candidate").jsonObject.string("sdpMid"))
        // Ending trickle sends a candidate object with completed set to true instead of a
        // candidate line.
        assertTrue(encode(JanusRequest.CompleteTrickle(session, handle)).getValue("candidate").jsonObject.getValue("completed").jsonPrimitive.boolean)
        assertEquals("keepalive", encode(JanusRequest.KeepAlive(session)).string("janus"))
        assertEquals("detach", encode(JanusRequest.Detach(session, handle)).string("janus"))
    }

    /**
     * The JanusAnswer subtype is picked from the janus kind and, for success, from the other
     * fields present, as the cases below show.
     */
    private fun decode(text: String): JanusAnswer = json.decodeFromString(text)

    @Test
    fun repliesDecodeByTheirJanusKind() {
        // A success with no session_id decodes as the session creation reply, carrying the new
        // session id in data.id.
        val create = decode("""{"janus":"success","transaction":"t1","data":{"id":111}}""")
        assertEquals(SessionId(111u), (create as JanusAnswer.CreateAnswer).data.id)

        // The same kind with a session_id decodes as the attach reply, carrying the new handle id.
        val attach = decode("""{"janus":"success","session_id":111,"transaction":"t2","data":{"id":222}}""")
        assertEquals(HandleId(222u), (attach as JanusAnswer.AttachAnswer).data.id)

        // A success carrying plugindata decodes as an event answer whose plugin data report
        // whether the room exists.
        val exists = decode(
            """{"janus":"success","session_id":111,"sender":222,"transaction":"t3",
               "plugindata":{"plugin":"janus.plugin.videoroom","data":{"videoroom":"success","room":"room-1","exists":false}}}""",
        ) as JanusAnswer.EventAnswer
        assertEquals(false, exists.pluginData.plugin.roomExists)
        assertEquals(RoomId("room-1"), exists.pluginData.plugin.roomId)

        // The unknown key future is skipped, the publisher's display becomes its StreamId, and the
        // missing transaction decodes as TransactionId.EMPTY.
        val event = decode(
            """{"janus":"event","session_id":111,"sender":222,
               "plugindata":{"data":{"videoroom":"event","publishers":[{"id":"f1","display":"u2","streams":[{"type":"video","mid":"0","h264_profile":"42e01f"},{"type":"audio","mid":"1"}]}],"unpublished":"f0","future":"ignored"}},
               "jsep":{"type":"offer","sdp":"v=0"}}""",
        ) as JanusAnswer.EventAnswer
        val plugin = event.pluginData.plugin
        assertEquals(VideoRoomEvent.EVENT, plugin.videoRoomEvent)
        assertEquals(FeedId("f0"), plugin.unpublished)
        assertEquals(listOf(StreamType.VIDEO, StreamType.AUDIO), plugin.publishers.single().streams.map { it.type })
        assertEquals(StreamId("u2"), plugin.publishers.single().streamId)
        assertEquals(TransactionId.EMPTY, event.transactionId)
        assertEquals(Jsep("offer", "v=0"), event.jsep)

        val roomError = decode("""{"janus":"event","sender":222,"plugindata":{"data":{"videoroom":"event","error_code":427,"error":"Room exists"}}}""")
        assertEquals(427, (roomError as JanusAnswer.EventAnswer).pluginData.plugin.errorCode)
        // A videoroom value with no matching event decodes as UNKNOWN instead of failing.
        assertEquals(VideoRoomEvent.UNKNOWN, decode("""{"janus":"event","plugindata":{"data":{"videoroom":"talking"}}}""").let { (it as JanusAnswer.EventAnswer).pluginData.plugin.videoRoomEvent })

        // A top-level error decodes as ErrorAnswer, whose error may be null.
        assertEquals(458, (decode("""{"janus":"error","transaction":"t4","error":{"code":458,"reason":"No such session"}}""") as JanusAnswer.ErrorAnswer).error?.errorCode)
        assertTrue(decode("""{"janus":"ack","session_id":111,"transaction":"t5"}""") is JanusAnswer.KeepAliveAnswer)
        // webrtcup names the handle whose connection came up as its sender.
        assertEquals(HandleId(333u), (decode("""{"janus":"webrtcup","session_id":111,"sender":333}""") as JanusAnswer.WebRtcUpAnswer).sender)
        val media = decode("""{"janus":"media","session_id":111,"sender":333,"mid":"0","type":"video","receiving":true}""") as JanusAnswer.MediaAnswer
        assertTrue(media.isReceiving && media.type == StreamType.VIDEO)
        assertEquals("DTLS alert", (decode("""{"janus":"hangup","session_id":111,"sender":222,"reason":"DTLS alert"}""") as JanusAnswer.HangupAnswer).reason)
        assertEquals(HandleId(222u), (decode("""{"janus":"detached","session_id":111,"sender":222}""") as JanusAnswer.DetachAnswer).sender)
        // A kind with no dedicated answer type keeps its janus string in UnknownAnswer.
        assertEquals("timeout", (decode("""{"janus":"timeout","session_id":111}""") as JanusAnswer.UnknownAnswer).janus)
    }

    /**
     * A JanusWebSocket whose socket records what is sent (keep-alives only counted);
     * [reply] delivers a server message.
     */
    private inner class Gateway {
        /**
         * Every sent message except keep-alives, parsed, in send order; keep-alives are only
         * counted so they never become sent.last().
         */
        val sent = mutableListOf<JsonObject>()
        var keepAlives = 0
        private var listener: WebSocketListener? = null
        private val socket = object : WebSocket {
            override fun request() = Request.Builder().url("https://janus.example/janus").build()
            override fun queueSize() = 0L
            override fun send(text: String): Boolean {
                val message = json.parseToJsonElement(text).jsonObject
                // Returning true reports each send as accepted.
                if (message.string("janus") == "keepalive") keepAlives++ else sent.add(message)
                return true
            }
            override fun send(bytes: ByteString) = false
            override fun close(code: Int, reason: String?) = true
            override fun cancel() = Unit
        }
        /**
         * Overrides newWebSocket so no connection is made; the fake socket is returned and the
         * listener kept for reply.
         */
        private val client = object : OkHttpClient() {
            override fun newWebSocket(request: Request, listener: WebSocketListener): WebSocket {
                this@Gateway.listener = listener
                return socket
            }
        }

        // Decodes the room's H.264 profile 42e0 (constrained baseline) only.
        private val decoders = object : VideoDecoderFactory {
            override fun createDecoder(info: VideoCodecInfo): VideoDecoder? = null
            override fun getSupportedCodecs() = arrayOf(VideoCodecInfo("H264", mapOf("profile-level-id" to "42e034"), emptyList()))
        }
        /**
         * Unconfined runs the coroutines JanusWebSocket launches on the calling thread until they
         * first suspend, so effects of a reply can be asserted on the next line. SupervisorJob
         * keeps one failing child from cancelling the rest.
         */
        private val scope = CoroutineScope(SupervisorJob() + Dispatchers.Unconfined)
        val janus = JanusWebSocket(scope, client, JanusSocketObserver(json), json, RoomId("room-1"), UserId("u1"), PeerConnectionConfig.DEFAULT, decoders)

        /**
         * listener stays null until JanusWebSocket opens its socket through client, so a reply
         * sent earlier throws.
         */
        fun reply(text: String) = listener!!.onMessage(socket, text)

        /**
         * Replies echo the transaction of the latest request, so this must be read before anything
         * else is sent.
         */
        fun lastTransaction() = sent.last().string("transaction")

        fun lastBody() = sent.last().getValue("body").jsonObject

        /** Runs create and attach, up to the exists request of the publisher handle 222. */
        fun openPublisherHandle() {
            // Both run before any reply, which needs the listener captured when the socket is
            // opened.
            janus.initialize("wss://janus.example/janus")
            janus.createSession()
            assertEquals("create", sent.last().string("janus"))
            // The create reply gives session 111, which the next request, attach, carries.
            reply("""{"janus":"success","transaction":"${lastTransaction()}","data":{"id":111}}""")
            assertEquals("attach", sent.last().string("janus"))
            assertEquals(111L, sent.last().getValue("session_id").jsonPrimitive.long)
            // The session is kept alive from its creation on.
            assertEquals(1, keepAlives)
            // The attach reply gives publisher handle 222, answered with an exists query for
            // room-1.
            reply("""{"janus":"success","session_id":111,"transaction":"${lastTransaction()}","data":{"id":222}}""")
            // Comparing pairs checks request and room in one assertion.
            assertEquals("exists" to "room-1", lastBody().string("request") to lastBody().string("room"))
        }

        fun close() {
            scope.cancel()
            janus.close()
        }
    }

    @Test
    fun handshakeCreatesTheRoomJoinsAndSubscribesToOthers() {
        val gateway = Gateway()
        try {
            gateway.openPublisherHandle()
            // The room does not exist yet, so a room creation request follows.
            gateway.reply("""{"janus":"success","session_id":111,"sender":222,"plugindata":{"data":{"videoroom":"success","room":"room-1","exists":false}}}""")
            assertEquals("create", gateway.lastBody().string("request"))

            // Once the room is created, the publisher joins with this user's id as display.
            gateway.reply("""{"janus":"success","session_id":111,"sender":222,"plugindata":{"data":{"videoroom":"created","room":"room-1"}}}""")
            val join = gateway.lastBody()
            assertEquals(listOf("join", "publisher", "u1"), listOf(join.string("request"), join.string("ptype"), join.string("display")))
            // The publisher counts as connected as soon as the join is sent, before any joined
            // event arrives.
            assertTrue(gateway.janus.isPeerConnected(PeerConnectionType.PUBLISHER))

            // Joined with three publishers: another user (one video in a profile this device
            // cannot decode), the room's dummy publisher and this user's own screen share.
            val before = gateway.sent.size
            gateway.reply(
                """{"janus":"event","session_id":111,"sender":222,"plugindata":{"data":{"videoroom":"joined","room":"room-1","publishers":[
                   {"id":"f2","display":"u2","streams":[{"type":"video","mid":"0","h264_profile":"42e01f"},{"type":"audio","mid":"1"},{"type":"video","mid":"2","h264_profile":"640032"}]},
                   {"id":"fd","display":"dummy","dummy":true,"streams":[{"type":"audio","mid":"0"}]},
                   {"id":"f1","display":"screen-u1","streams":[{"type":"video","mid":"0"}]}]}}}""",
            )
            // Exactly one message follows: a single subscriber attach, whatever the number of
            // publishers.
            assertEquals(before + 1, gateway.sent.size)
            assertEquals("attach", gateway.sent.last().string("janus"))

            gateway.reply("""{"janus":"success","session_id":111,"transaction":"${gateway.lastTransaction()}","data":{"id":333}}""")
            // The subscriber join goes to the new handle 333, not to publisher handle 222.
            assertEquals(333L, gateway.sent.last().getValue("handle_id").jsonPrimitive.long)
            val body = gateway.lastBody()
            assertEquals("subscriber", body.string("ptype"))
            assertEquals(
                listOf("f2" to "0", "f2" to "1"),
                body.getValue("streams").jsonArray.map { it.jsonObject.string("feed") to it.jsonObject.string("mid") },
            )
            // Joined only once the plugin reports the subscription attached.
            assertFalse(gateway.janus.isPeerConnected(PeerConnectionType.SUBSCRIBER))
            // The attached event, carrying the server's offer, is what marks the subscriber
            // connected.
            gateway.reply("""{"janus":"event","session_id":111,"sender":333,"plugindata":{"data":{"videoroom":"attached","room":"room-1","streams":[{"type":"video","mid":"0","feed_id":"f2","feed_mid":"0","feed_display":"u2"}]}},"jsep":{"type":"offer","sdp":"v=0"}}""")
            assertTrue(gateway.janus.isPeerConnected(PeerConnectionType.SUBSCRIBER))

            // Handing the subscriber's answer to handleSdp sends start for room-1 with that answer
            // as jsep.
            gateway.janus.handleSdp(SessionDescription(SessionDescription.Type.ANSWER, "v=0"), PeerConnectionType.SUBSCRIBER)
            assertEquals("start" to "room-1", gateway.lastBody().string("request") to gateway.lastBody().string("room"))
            assertEquals("answer", gateway.sent.last().getValue("jsep").jsonObject.string("type"))
        } finally {
            // Closing in finally cancels the scope and closes the socket even when an assertion
            // fails.
            gateway.close()
        }
    }

    @Test
    fun existingRoomIsJoinedAndRoomExistsErrorAlsoJoins() {
        val gateway = Gateway()
        try {
            gateway.openPublisherHandle()
            // An existing room skips creation and is joined at once.
            gateway.reply("""{"janus":"success","session_id":111,"sender":222,"plugindata":{"data":{"videoroom":"success","room":"room-1","exists":true}}}""")
            assertEquals("join", gateway.lastBody().string("request"))

            // Another member created the room first: 427 (room exists) is answered with a join.
            gateway.reply("""{"janus":"event","session_id":111,"sender":222,"plugindata":{"data":{"videoroom":"event","error_code":427,"error":"Room exists"}}}""")
            assertEquals("join", gateway.lastBody().string("request"))
            // The join sent after 427 is a publisher join, like the first one.
            assertEquals("publisher", gateway.lastBody().string("ptype"))
        } finally {
            gateway.close()
        }
    }
}
