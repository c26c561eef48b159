/*
 * Stand-in for the Janus WebRTC gateway and its videoroom plugin (not to be had), part 5 of the stand-in
 * server: signalling only, at wss://janus.service.example/janus. It answers create, attach, keepalive,
 * trickle, detach and the videoroom requests the app sends (exists, create, join as publisher or
 * subscriber, configure, start, subscribe) with ids it allocates, tells the others in the room who
 * publishes and who leaves, and answers SDP offers with answers made from them (and offers for the
 * subscribed streams). No media flows.
 */
package fm.here.stubs.server

import java.io.Closeable
import java.security.MessageDigest
import java.security.SecureRandom
import java.util.concurrent.Executors
import java.util.concurrent.TimeUnit
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonObjectBuilder
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.addJsonObject
import kotlinx.serialization.json.booleanOrNull
import kotlinx.serialization.json.buildJsonArray
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.contentOrNull
import kotlinx.serialization.json.put
import kotlinx.serialization.json.putJsonArray
import kotlinx.serialization.json.putJsonObject
import org.eclipse.jetty.websocket.api.Callback
import org.eclipse.jetty.websocket.api.Session

/**
 * Runs a signalling-only Janus videoroom in memory: each socket's Endpoint passes incoming text to
 * handle(), which works under one lock over the session, handle and room maps. handle() checks
 * that the session belongs to the sending socket and that the handle belongs to the session, then
 * passes videoroom bodies to videoroom(). For publishers, configure() builds an SDP answer with
 * Sdp.answer and announces the first publish to the room's other publishers. For subscribers,
 * subscribe() lays out the m-lines, and offerStreams() sends Sdp.offer results, holding back any
 * update until start answers the pending offer. A daemon thread sweeps idle sessions every 15 s
 * until close(), and a closing socket destroys every session it created.
 */
internal class Janus : Closeable {
    private val lock = Any()
    private val random = SecureRandom()
    private val sessions = HashMap<Long, JanusSession>()
    private val handles = HashMap<Long, Handle>()
    private val rooms = HashMap<String, VideoRoom>()
    private val sweeper = Executors.newSingleThreadScheduledExecutor { Thread(it, "stub-server-janus").apply { isDaemon = true } }

    private class JanusSession(val id: Long, val endpoint: Endpoint) {
        val handles = LinkedHashSet<Long>()
        var lastSeen = System.currentTimeMillis()
    }

    private class Handle(val id: Long, val session: JanusSession) {
        var room: VideoRoom? = null
        var role: String? = null
        var feedId: String? = null
        var display: String? = null
        var published = emptyList<MediaStream>()
        val subscribed = ArrayList<MediaStream>()
        var offering = false
        var stale = false
    }

    private class VideoRoom(val id: String, val videoCodecs: List<String>, val h264Profile: String?, val dummyId: String?) {
        val publishers = LinkedHashMap<String, Handle>()
    }

    init {
        sweeper.scheduleAtFixedRate({ sweep() }, 15, 15, TimeUnit.SECONDS)
    }

    fun endpoint(): Any = Endpoint()

    override fun close() {
        sweeper.shutdownNow()
    }

    private fun newId(): Long = (random.nextLong() ushr 12).coerceAtLeast(1)

    /** Sessions without a message for 60 s time out, as in Janus. */
    private fun sweep() = synchronized(lock) {
        val stale = sessions.values.filter { System.currentTimeMillis() - it.lastSeen > 60_000 }
        for (session in stale) {
            session.endpoint.send(buildJsonObject { put("janus", "timeout"); put("session_id", session.id) })
            destroy(session)
        }
    }

    private fun destroy(session: JanusSession) {
        session.handles.toList().mapNotNull(handles::get).forEach(::detach)
        sessions.remove(session.id)
        session.endpoint.sessions.remove(session.id)
    }

    private fun detach(handle: Handle) {
        handles.remove(handle.id)
        handle.session.handles.remove(handle.id)
        leave(handle)
    }

    /**
     * Takes [handle] out of its room; the others hear that its publisher is leaving, and its subscribers get an
     * updated offer in which its streams' m-lines are inactive (free for a later stream of their type).
     */
    private fun leave(handle: Handle) {
        val room = handle.room ?: return
        val feedId = handle.feedId
        if (handle.role == "publisher" && feedId != null) {
            room.publishers.remove(feedId)
            for (other in room.publishers.values) event(other, null) { put("videoroom", "event"); put("room", room.id); put("leaving", feedId) }
            for (subscriber in handles.values.filter { it.room === room && it.role == "subscriber" && it.subscribed.any { s -> s.feedId == feedId } }) {
                subscriber.subscribed.replaceAll { if (it.feedId == feedId) MediaStream(it.type, it.mid, it.codec).apply { send = false } else it }
                offerStreams(subscriber, room, null, "updated")
            }
        }
        handle.room = null
        handle.role = null
        handle.published = emptyList()
        handle.subscribed.clear()
    }

    private fun JsonObject.str(key: String) = (this[key] as? JsonPrimitive)?.contentOrNull
    private fun JsonObject.long(key: String) = (this[key] as? JsonPrimitive)?.contentOrNull?.toLongOrNull()

    private fun handle(endpoint: Endpoint, text: String) = synchronized(lock) {
        val message = runCatching { Json.parseToJsonElement(text) as JsonObject }.getOrNull()
            ?: return@synchronized endpoint.send(buildJsonObject { put("janus", "error"); putJsonObject("error") { put("code", 454); put("reason", "Invalid JSON") } })
        val transaction = message.str("transaction")
        fun reply(build: JsonObjectBuilder.() -> Unit) = endpoint.send(buildJsonObject { build(); transaction?.let { put("transaction", it) } })
        fun error(code: Int, reason: String) = reply {
            put("janus", "error")
            message.long("session_id")?.let { put("session_id", it) }
            putJsonObject("error") { put("code", code); put("reason", reason) }
        }
        val janus = message.str("janus")
        if (janus == "create") {
            val session = JanusSession(newId(), endpoint)
            sessions[session.id] = session
            endpoint.sessions += session.id
            return@synchronized reply { put("janus", "success"); putJsonObject("data") { put("id", session.id) } }
        }
        val session = message.long("session_id")?.let(sessions::get)?.takeIf { it.endpoint === endpoint }
            ?: return@synchronized error(458, "No such session")
        session.lastSeen = System.currentTimeMillis()
        when (janus) {
            "keepalive" -> return@synchronized reply { put("janus", "ack"); put("session_id", session.id) }
            "destroy" -> {
                destroy(session)
                return@synchronized reply { put("janus", "success"); put("session_id", session.id) }
            }
            "attach" -> {
                if (message.str("plugin") != VIDEOROOM) return@synchronized error(460, "No such plugin")
                val handle = Handle(newId(), session)
                handles[handle.id] = handle
                session.handles += handle.id
                return@synchronized reply { put("janus", "success"); put("session_id", session.id); putJsonObject("data") { put("id", handle.id) } }
            }
        }
        val handle = message.long("handle_id")?.let(handles::get)?.takeIf { it.session === session }
            ?: return@synchronized error(459, "No such handle in this session")
        when (janus) {
            "trickle" -> reply { put("janus", "ack"); put("session_id", session.id) }
            "detach" -> {
                detach(handle)
                reply { put("janus", "success"); put("session_id", session.id) }
                endpoint.send(buildJsonObject { put("janus", "detached"); put("session_id", session.id); put("sender", handle.id) })
            }
            "message" -> {
                val body = message["body"] as? JsonObject ?: return@synchronized error(456, "Missing mandatory element (body)")
                videoroom(handle, body, message["jsep"] as? JsonObject, transaction)
            }
            else -> error(453, "Unknown request '$janus'")
        }
    }

    /** Sends a plugin event (or, for synchronous requests, a success) from [handle] to its own socket. */
    private fun event(handle: Handle, transaction: String?, janus: String = "event", jsep: JsonObject? = null, data: JsonObjectBuilder.() -> Unit) =
        handle.session.endpoint.send(buildJsonObject {
            put("janus", janus)
            put("session_id", handle.session.id)
            put("sender", handle.id)
            transaction?.let { put("transaction", it) }
            putJsonObject("plugindata") { put("plugin", VIDEOROOM); putJsonObject("data", data) }
            jsep?.let { put("jsep", it) }
        })

    private fun videoroom(handle: Handle, body: JsonObject, jsep: JsonObject?, transaction: String?) {
        val request = body.str("request")
        val roomId = body.str("room")
        fun ack() = handle.session.endpoint.send(buildJsonObject {
            put("janus", "ack")
            put("session_id", handle.session.id)
            transaction?.let { put("transaction", it) }
        })
        fun failure(code: Int, error: String, sync: Boolean = false) =
            event(handle, transaction, if (sync) "success" else "event") { put("videoroom", "event"); put("error_code", code); put("error", error) }
        when (request) {
            "exists" -> event(handle, transaction, "success") {
                put("videoroom", "success")
                put("room", roomId)
                put("exists", roomId != null && roomId in rooms)
            }
            "create" -> when {
                roomId == null -> failure(429, "Missing element (room)", sync = true)
                roomId in rooms -> failure(427, "Room $roomId already exists", sync = true)
                else -> {
                    val codecs = body.str("videocodec")?.split(',')?.map { it.trim().lowercase() }?.filter { it.isNotEmpty() } ?: listOf("vp8")
                    val dummy = (body["dummy_publisher"] as? JsonPrimitive)?.booleanOrNull == true
                    rooms[roomId] = VideoRoom(roomId, codecs, body.str("h264_profile"), if (dummy) newId().toString() else null)
                    event(handle, transaction, "success") { put("videoroom", "created"); put("room", roomId); put("permanent", false) }
                }
            }
            "join" -> {
                ack()
                val room = roomId?.let(rooms::get) ?: return failure(426, "No such room ($roomId)")
                if (handle.room != null) return failure(425, "Already in as a ${handle.role}")
                when (body.str("ptype")) {
                    "publisher" -> joinPublisher(handle, room, body, transaction)
                    "subscriber" -> subscribe(handle, room, body, transaction, joining = true)
                    else -> failure(430, "Invalid element (ptype)")
                }
            }
            "configure" -> {
                ack()
                configure(handle, body, jsep, transaction)
            }
            "start" -> {
                // The subscriber's jsep answer that comes with start is never read here, unlike
                // the Janus gateway, which applies it to the PeerConnection before media can flow.
                ack()
                val room = handle.room
                if (handle.role != "subscriber" || room == null) return failure(424, "Join the room first")
                event(handle, transaction) { put("videoroom", "event"); put("room", room.id); put("started", "ok") }
                webrtcUp(handle)
                handle.offering = false
                if (handle.stale) { handle.stale = false; offerStreams(handle, room, null, "updated") }
            }
            "subscribe" -> {
                ack()
                val room = handle.room
                if (handle.role != "subscriber" || room == null) return failure(424, "Join the room first")
                subscribe(handle, room, body, transaction, joining = false)
            }
            "leave", "unpublish" -> {
                ack()
                val room = handle.room ?: return failure(424, "Join the room first")
                leave(handle)
                event(handle, transaction) { put("videoroom", "event"); put("room", room.id); put("leaving", "ok") }
            }
            else -> failure(423, "Unknown request '$request'", sync = true)
        }
    }

    private fun publisherJson(handle: Handle) = buildJsonObject {
        put("id", handle.feedId)
        put("display", handle.display)
        put("talking", false)
        putJsonArray("streams") {
            for (stream in handle.published) addJsonObject {
                put("type", stream.type)
                put("mid", stream.mid)
                stream.codec?.let { put("codec", it) }
                if (stream.codec == "h264") put("h264_profile", handle.room?.h264Profile ?: "42e01f")
            }
        }
    }

    private fun activePublishers(room: VideoRoom, except: Handle) = buildJsonArray {
        room.dummyId?.let { id ->
            addJsonObject {
                put("id", id)
                put("display", "dummy")
                put("dummy", true)
                putJsonArray("streams") { addJsonObject { put("type", "audio"); put("mid", "0"); put("codec", "opus") } }
            }
        }
        room.publishers.values.filter { it !== except && it.published.isNotEmpty() }.forEach { add(publisherJson(it)) }
    }

    private fun joinPublisher(handle: Handle, room: VideoRoom, body: JsonObject, transaction: String?) {
        val feedId = body.str("id") ?: newId().toString()
        if (feedId in room.publishers) return event(handle, transaction) { put("videoroom", "event"); put("error_code", 436); put("error", "User ID $feedId already exists") }
        handle.room = room
        handle.role = "publisher"
        handle.feedId = feedId
        handle.display = body.str("display")
        room.publishers[feedId] = handle
        event(handle, transaction) {
            put("videoroom", "joined")
            put("room", room.id)
            put("description", room.id)
            put("id", feedId)
            put("private_id", newId())
            put("publishers", activePublishers(room, handle))
        }
    }

    private fun configure(handle: Handle, body: JsonObject, jsep: JsonObject?, transaction: String?) {
        val room = handle.room ?: return event(handle, transaction) { put("videoroom", "event"); put("error_code", 424); put("error", "Join the room first") }
        if (handle.role == "subscriber") {
            (body["streams"] as? JsonArray)?.forEach { item ->
                val change = item as? JsonObject ?: return@forEach
                val send = (change["send"] as? JsonPrimitive)?.booleanOrNull ?: return@forEach
                handle.subscribed.filter { it.mid == change.str("mid") }.forEach { it.send = send }
            }
            val restart = listOf("restart", "iceRestart").any { (body[it] as? JsonPrimitive)?.booleanOrNull == true }
            val offer = if (restart) buildJsonObject { put("type", "offer"); put("sdp", Sdp.offer(room.id, handle.subscribed)) } else null
            event(handle, transaction, jsep = offer) { put("videoroom", "event"); put("room", room.id); put("configured", "ok") }
            return
        }
        if (jsep == null) {
            return event(handle, transaction) { put("videoroom", "event"); put("room", room.id); put("configured", "ok") }
        }
        if (jsep.str("type") != "offer") return event(handle, transaction) { put("videoroom", "event"); put("error_code", 431); put("error", "Unsupported SDP type") }
        val preferred = body.str("videocodec")?.lowercase()?.let(::listOf) ?: room.videoCodecs
        val offer = Sdp.parse(jsep.str("sdp").orEmpty())
        if (offer.isEmpty()) return event(handle, transaction) { put("videoroom", "event"); put("error_code", 437); put("error", "Invalid SDP") }
        val (answer, streams) = Sdp.answer(room.id, offer, preferred)
        val first = handle.published.isEmpty()
        handle.published = streams
        event(handle, transaction, jsep = buildJsonObject { put("type", "answer"); put("sdp", answer) }) {
            put("videoroom", "event")
            put("room", room.id)
            put("configured", "ok")
            streams.firstOrNull { it.type == "audio" }?.codec?.let { put("audio_codec", it) }
            streams.firstOrNull { it.type == "video" }?.codec?.let { put("video_codec", it) }
            putJsonArray("streams") { streams.forEach { stream -> addJsonObject { put("type", stream.type); put("mid", stream.mid); stream.codec?.let { put("codec", it) } } } }
        }
        webrtcUp(handle)
        if (first) {
            val announced = buildJsonArray { add(publisherJson(handle)) }
            for (other in room.publishers.values.filter { it !== handle }) {
                event(other, null) { put("videoroom", "event"); put("room", room.id); put("publishers", announced) }
            }
        }
    }

    private fun subscribe(handle: Handle, room: VideoRoom, body: JsonObject, transaction: String?, joining: Boolean) {
        val added = ArrayList<MediaStream>()
        for (item in (body["streams"] as? JsonArray).orEmpty()) {
            val wanted = item as? JsonObject ?: continue
            val feedId = wanted.str("feed")
            val publisher = feedId?.let(room.publishers::get)?.takeIf { it.published.isNotEmpty() }
                ?: return event(handle, transaction) { put("videoroom", "event"); put("error_code", 428); put("error", "No such feed ($feedId)") }
            val mid = wanted.str("mid")
            for (stream in publisher.published.filter { mid == null || it.mid == mid }) {
                if ((handle.subscribed + added).any { it.feedId == feedId && it.feedMid == stream.mid }) continue
                // An inactive m-line of the stream's type sends again, else the stream takes a mid not in use.
                val free = handle.subscribed.firstOrNull { it.feedId == null && it.type == stream.type && added.none { new -> new.mid == it.mid } }
                val newMid = free?.mid ?: generateSequence(0) { it + 1 }.map(Int::toString).first { m -> (handle.subscribed + added).none { it.mid == m } }
                added += MediaStream(stream.type, newMid, stream.codec, feedId, stream.mid, publisher.display)
            }
        }
        if (joining && added.isEmpty()) return event(handle, transaction) { put("videoroom", "event"); put("error_code", 428); put("error", "No such feed") }
        if (joining) {
            handle.room = room
            handle.role = "subscriber"
        }
        for (stream in added) handle.subscribed.indexOfFirst { it.mid == stream.mid }.let { if (it < 0) handle.subscribed += stream else handle.subscribed[it] = stream }
        offerStreams(handle, room, transaction, if (joining) "attached" else "updated")
    }

    /**
     * Sends [handle] an offer for its subscribed streams with their summary (inactive m-lines have no feed); an update
     * while its last offer awaits the answer (start) follows that answer, one offer at a time as in the gateway.
     */
    private fun offerStreams(handle: Handle, room: VideoRoom, transaction: String?, videoroom: String) {
        if (handle.offering && videoroom == "updated") return run { handle.stale = true }
        handle.offering = true
        val offer = buildJsonObject { put("type", "offer"); put("sdp", Sdp.offer(room.id, handle.subscribed)) }
        event(handle, transaction, jsep = offer) {
            put("videoroom", videoroom)
            put("room", room.id)
            putJsonArray("streams") {
                handle.subscribed.forEachIndexed { index, stream ->
                    addJsonObject {
                        put("type", stream.type)
                        put("active", stream.feedId != null)
                        put("mindex", index)
                        put("mid", stream.mid)
                        put("ready", false)
                        put("send", stream.send)
                        if (stream.feedId == null) return@addJsonObject
                        put("feed_id", stream.feedId)
                        put("feed_display", stream.display)
                        put("feed_mid", stream.feedMid)
                        stream.codec?.let { put("codec", it) }
                    }
                }
            }
        }
    }

    /** With no media to carry, the PeerConnection counts as up as soon as its SDP is settled. */
    private fun webrtcUp(handle: Handle) =
        handle.session.endpoint.send(buildJsonObject { put("janus", "webrtcup"); put("session_id", handle.session.id); put("sender", handle.id) })

    /** One Janus websocket (not private: Jetty reaches its methods through method handles). */
    inner class Endpoint : Session.Listener.AutoDemanding {
        @Volatile
        private var socket: Session? = null
        val sessions = HashSet<Long>()

        fun send(message: JsonObject) {
            socket?.sendText(message.toString(), Callback.NOOP)
        }

        override fun onWebSocketOpen(session: Session) {
            socket = session
        }

        override fun onWebSocketText(message: String) = handle(this, message)

        override fun onWebSocketClose(statusCode: Int, reason: String?) {
            socket = null
            synchronized(lock) { sessions.toList().mapNotNull(this@Janus.sessions::get).forEach(::destroy) }
        }
    }

    private companion object {
        const val VIDEOROOM = "janus.plugin.videoroom"
    }
}

/** SDP for a gateway that carries no media: answers mirror the offer, offers list the subscribed streams. */
internal object Sdp {
    class Section(val kind: String, val port: String, val proto: String, val formats: List<String>, val lines: List<String>) {
        val mid: String get() = lines.firstOrNull { it.startsWith("a=mid:") }?.substringAfter("a=mid:") ?: ""
        fun attributes(prefix: String) = lines.filter { it.startsWith(prefix) }
    }

    private val random = SecureRandom()

    fun parse(sdp: String): List<Section> {
        val sections = ArrayList<Section>()
        var current: Pair<List<String>, MutableList<String>>? = null
        fun flush() = current?.let { (m, lines) -> sections += Section(m[0], m.getOrElse(1) { "9" }, m.getOrElse(2) { "" }, m.drop(3), lines) }
        for (line in sdp.split("\r\n", "\n").filter { it.isNotBlank() }) {
            if (line.startsWith("m=")) {
                flush()
                current = line.removePrefix("m=").split(' ') to ArrayList()
            } else {
                current?.second?.add(line)
            }
        }
        flush()
        return sections
    }

    private fun token(length: Int) = String(CharArray(length) { "abcdefghijklmnopqrstuvwxyz0123456789"[random.nextInt(36)] })

    private fun transport(setup: String): List<String> {
        // The fingerprint is a SHA-256 hash of a random token and belongs to no certificate,
        // unlike the Janus gateway, whose fingerprint is that of its DTLS certificate. A DTLS
        // handshake against this SDP therefore cannot verify.
        val fingerprint = MessageDigest.getInstance("SHA-256").digest(token(32).toByteArray())
            .joinToString(":") { "%02X".format(it.toInt() and 0xff) }
        return listOf(
            "c=IN IP4 127.0.0.1",
            "a=ice-ufrag:${token(4)}",
            "a=ice-pwd:${token(24)}",
            "a=ice-options:trickle",
            "a=fingerprint:sha-256 $fingerprint",
            "a=setup:$setup",
        )
    }

    private fun header(room: String, mids: List<String>) = listOf(
        "v=0",
        "o=- ${random.nextLong() ushr 12} 1 IN IP4 127.0.0.1",
        "s=VideoRoom $room",
        "t=0 0",
        "a=group:BUNDLE ${mids.joinToString(" ")}",
        "a=ice-lite",
        "a=msid-semantic: WMS janus",
    )

    /**
     * The candidate is a fixed loopback host whose port is derived from the mid: mid "2" gives
     * port 20002, and a mid that is not a number gives 20000. The Janus gateway, by contrast,
     * lists the addresses and ports it actually gathered.
     */
    private fun candidate(mid: String) =
        listOf("a=candidate:1 1 udp 2015363327 127.0.0.1 ${20000 + (mid.toIntOrNull() ?: 0)} typ host", "a=end-of-candidates")

    /** The payload type the gateway takes from [section]: the first of [codecs] it offers, else its first. */
    private fun choose(section: Section, codecs: List<String>): Pair<String, String?> {
        val maps = section.attributes("a=rtpmap:").associate { line ->
            line.removePrefix("a=rtpmap:").substringBefore(' ') to line.substringAfter(' ').substringBefore('/').lowercase()
        }
        for (codec in codecs) {
            section.formats.firstOrNull { maps[it] == codec }?.let { return it to codec }
        }
        val first = section.formats.firstOrNull().orEmpty()
        return first to maps[first]
    }

    /** The answer to a publisher's [offer] and the streams it publishes. */
    fun answer(room: String, offer: List<Section>, videoCodecs: List<String>): Pair<String, List<MediaStream>> {
        val lines = ArrayList(header(room, offer.map { it.mid }))
        val streams = ArrayList<MediaStream>()
        for (section in offer) {
            val rejected = section.port == "0"
            if (section.kind == "application") {
                lines += "m=application ${if (rejected) 0 else 9} ${section.proto} ${section.formats.joinToString(" ")}"
                lines += transport("active")
                lines += "a=mid:${section.mid}"
                lines += section.attributes("a=sctp-port:").ifEmpty { listOf("a=sctp-port:5000") }
                if (!rejected) streams += MediaStream("data", section.mid, null)
            } else {
                val (pt, codec) = choose(section, if (section.kind == "audio") listOf("opus") else videoCodecs)
                val sends = section.lines.none { it == "a=recvonly" || it == "a=inactive" }
                lines += "m=${section.kind} ${if (rejected) 0 else 9} ${section.proto} $pt"
                lines += transport("active")
                lines += if (rejected || !sends) "a=inactive" else "a=recvonly"
                lines += "a=mid:${section.mid}"
                lines += "a=rtcp-mux"
                lines += section.lines.filter { it.startsWith("a=rtpmap:$pt ") || it.startsWith("a=fmtp:$pt ") || it.startsWith("a=rtcp-fb:$pt ") }
                if (!rejected && sends) streams += MediaStream(section.kind, section.mid, codec)
            }
            lines += candidate(section.mid)
        }
        return lines.joinToString("\r\n", postfix = "\r\n") to streams
    }

    /** An offer sending [streams] to a subscriber. */
    fun offer(room: String, streams: List<MediaStream>): String {
        val lines = ArrayList(header(room, streams.map { it.mid }))
        for (stream in streams) {
            when (stream.type) {
                "audio" -> {
                    lines += "m=audio 9 UDP/TLS/RTP/SAVPF 111"
                    lines += transport("actpass")
                    lines += if (stream.send) "a=sendonly" else "a=inactive"
                    lines += listOf("a=mid:${stream.mid}", "a=rtcp-mux", "a=rtpmap:111 opus/48000/2", "a=fmtp:111 minptime=10;useinbandfec=1")
                }
                "video" -> {
                    val codec = stream.codec ?: "vp8"
                    lines += "m=video 9 UDP/TLS/RTP/SAVPF 96"
                    lines += transport("actpass")
                    lines += if (stream.send) "a=sendonly" else "a=inactive"
                    lines += listOf("a=mid:${stream.mid}", "a=rtcp-mux", "a=rtpmap:96 ${codec.uppercase()}/90000")
                    if (codec == "h264") lines += "a=fmtp:96 profile-level-id=42e01f;packetization-mode=1"
                    lines += listOf("a=rtcp-fb:96 nack", "a=rtcp-fb:96 nack pli", "a=rtcp-fb:96 ccm fir")
                }
                else -> {
                    lines += "m=application 9 UDP/DTLS/SCTP webrtc-datachannel"
                    lines += transport("actpass")
                    lines += listOf("a=mid:${stream.mid}", "a=sctp-port:5000")
                    lines += candidate(stream.mid)
                    continue
                }
            }
            // The SSRC is derived from the mid (mid "1" gives 1001) and is never backed by RTP,
            // unlike the Janus gateway, which advertises the SSRCs of the packets it relays.
            lines += listOf("a=msid:janus janus${stream.mid}", "a=ssrc:${1000 + (stream.mid.toIntOrNull() ?: 0)} cname:janus")
            lines += candidate(stream.mid)
        }
        return lines.joinToString("\r\n", postfix = "\r\n")
    }
}

/** A published stream, or a subscribed one (then [mid] is the subscriber's own and [feedMid] the publisher's). */
internal class MediaStream(
    val type: String,
    val mid: String,
    val codec: String?,
    val feedId: String? = null,
    val feedMid: String? = null,
    val display: String? = null,
) {
    var send = true
}
