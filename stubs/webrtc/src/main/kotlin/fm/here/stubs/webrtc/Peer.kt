/*
 * Stand-in for WebRTC's native engine, part 2: a peer connection (unified plan) on the engine's signalling thread.
 * Its offers and answers are written from its transceivers, data channels and the remote description, with the
 * video codecs of the factory's Java codec factories and the engine's built-in audio codecs; descriptions move
 * the signalling state as in the engine and are refused where it refuses them. No media flows: gathering gives
 * one loopback host candidate, and ICE counts as connected once both descriptions are applied.
 */
package fm.here.stubs.webrtc

import java.security.MessageDigest
import org.webrtc.DataChannel
import org.webrtc.IceCandidate
import org.webrtc.PeerConnection
import org.webrtc.PeerConnection.IceConnectionState
import org.webrtc.PeerConnection.IceGatheringState
import org.webrtc.PeerConnection.PeerConnectionState
import org.webrtc.PeerConnection.SignalingState
import org.webrtc.RtpTransceiver
import org.webrtc.RtpTransceiver.RtpTransceiverDirection
import org.webrtc.SdpObserver
import org.webrtc.SessionDescription
import org.webrtc.VideoCodecInfo
import org.robolectric.util.ReflectionHelpers
import org.robolectric.util.ReflectionHelpers.ClassParameter

internal class Peer(private val factory: Factory, private val observer: PeerConnection.Observer, var configuration: PeerConnection.RTCConfiguration) {
    val transceivers = LinkedHashMap<Long, Transceiver>()
    val channels = ArrayList<Channel>()
    var local: SessionDescription? = null
        private set
    var remote: SessionDescription? = null
        private set
    var signaling = SignalingState.STABLE
        private set
    var ice = IceConnectionState.NEW
        private set
    var gathering = IceGatheringState.NEW
        private set
    var closed = false
        private set

    /** The mids in m-line order; the data section's mid once it has one. */
    private val order = ArrayList<String>()
    private var dataMid: String? = null
    private var dataNegotiated = false
    private val sessionId = Engine.nextLong()
    private var version = 1L
    private var ufrag = Engine.token(4)
    private var password = Engine.token(24)
    private var gatheredUfrag: String? = null
    private var restart = false
    private var negotiationNeeded = false
    /**
     * A digest of random text with no DTLS certificate behind it, unlike the engine, whose
     * fingerprint is that of the connection's certificate.
     */
    private val fingerprint = MessageDigest.getInstance("SHA-256").digest(Engine.token(32).toByteArray())
        .joinToString(":") { "%02X".format(it.toInt() and 0xff) }

    fun addTrack(track: Long, streams: List<String>): Long? {
        val kind = Engine.get<Track>(track).kind
        if (closed || transceivers.values.any { Engine.get<Sender>(it.sender).track == track }) return null
        // A transceiver a remote offer made that never sent takes the track, as in the engine; else a new one.
        val reused = transceivers.values.firstOrNull {
            it.kind == kind && it.fromRemote && !it.stopped && !it.sent && Engine.get<Sender>(it.sender).track == 0L
        }
        val transceiver = reused ?: transceivers.getValue(newTransceiver(kind, RtpTransceiverDirection.SEND_RECV, fromRemote = false))
        Engine.get<Sender>(transceiver.sender).also { it.track = track; it.streams = streams }
        transceiver.sent = true
        transceiver.direction = when (transceiver.direction) {
            RtpTransceiverDirection.RECV_ONLY -> RtpTransceiverDirection.SEND_RECV
            RtpTransceiverDirection.INACTIVE -> RtpTransceiverDirection.SEND_ONLY
            else -> transceiver.direction
        }
        Engine.post(::checkNegotiation)
        return transceiver.sender
    }

    fun removeTrack(sender: Long): Boolean {
        val transceiver = transceivers.values.firstOrNull { it.sender == sender } ?: return false
        if (closed) return false
        Engine.get<Sender>(sender).track = 0L
        transceiver.direction = when (transceiver.direction) {
            RtpTransceiverDirection.SEND_RECV -> RtpTransceiverDirection.RECV_ONLY
            RtpTransceiverDirection.SEND_ONLY -> RtpTransceiverDirection.INACTIVE
            else -> transceiver.direction
        }
        Engine.post(::checkNegotiation)
        return true
    }

    fun setDirection(transceiver: Transceiver, direction: RtpTransceiverDirection): Boolean {
        if (closed || transceiver.stopped || direction == RtpTransceiverDirection.STOPPED) return false
        transceiver.direction = direction
        Engine.post(::checkNegotiation)
        return true
    }

    fun stop(transceiver: Transceiver) {
        if (transceiver.stopped) return
        transceiver.stopped = true
        transceiver.direction = RtpTransceiverDirection.STOPPED
        Engine.get<Track>(Engine.get<Receiver>(transceiver.receiver).track).ended = true
        Engine.post(::checkNegotiation)
    }

    fun createDataChannel(label: String, init: DataChannel.Init): Long? {
        if (closed) return null
        // The engine gives a channel that is not pre-negotiated its stream id by DTLS role once
        // the transport is set up, and its id reads -1 until then; here it gets an odd id at once,
        // e.g. 1, then 3, then 5.
        val channel = Channel(label, if (init.negotiated) init.id else channels.size * 2 + 1, this)
        channels += channel
        // A channel opens here as soon as negotiation is done and ICE is counted as connected,
        // whereas the engine waits for the SCTP association over a working transport.
        if (ice == IceConnectionState.CONNECTED && dataNegotiated) Engine.post { channel.change(DataChannel.State.OPEN) }
        Engine.post(::checkNegotiation)
        return Engine.add(channel)
    }

    fun restartIce() {
        if (closed) return
        restart = true
        Engine.post(::checkNegotiation)
    }

    fun createOffer(sdpObserver: SdpObserver) {
        if (closed) return sdpObserver.onCreateFailure("CreateOffer failed because the session was shut down")
        if (signaling != SignalingState.STABLE && signaling != SignalingState.HAVE_LOCAL_OFFER) {
            return sdpObserver.onCreateFailure("CreateOffer called when PeerConnection is in a wrong state.")
        }
        renewCredentials()
        for (transceiver in transceivers.values) {
            if (transceiver.mid == null && !transceiver.stopped) transceiver.mid = nextMid().also { order += it }
        }
        if (dataMid == null && channels.isNotEmpty()) dataMid = nextMid().also { order += it }
        val lines = header()
        for (mid in order) {
            if (mid == dataMid) {
                lines += dataSection(mid, "actpass")
                continue
            }
            val transceiver = transceivers.values.first { it.mid == mid }
            val codecs = if (transceiver.kind == "audio") AUDIO else videoLines(codecsFor(transceiver.direction))
            lines += mediaSection(transceiver, transceiver.direction, "actpass", codecs.first, codecs.second)
        }
        sdpObserver.onCreateSuccess(SessionDescription(SessionDescription.Type.OFFER, lines.joinToString("\r\n", postfix = "\r\n")))
    }

    fun createAnswer(sdpObserver: SdpObserver) {
        if (closed) return sdpObserver.onCreateFailure("CreateAnswer failed because the session was shut down")
        val offer = remote
        if (signaling != SignalingState.HAVE_REMOTE_OFFER || offer == null) {
            return sdpObserver.onCreateFailure(
                "PeerConnection cannot create an answer in a state other than have-remote-offer or have-local-pranswer.",
            )
        }
        renewCredentials()
        val lines = header(Sdp.parse(offer.description).filter { it.port != 0 }.mapNotNull { it.mid })
        for (section in Sdp.parse(offer.description)) {
            val mid = checkNotNull(section.mid)
            if (section.kind == "application") {
                lines += if (section.port == 0) listOf("m=application 0 ${section.proto} ${section.formats.joinToString(" ")}", "a=mid:$mid")
                else dataSection(mid, "active")
                continue
            }
            val transceiver = transceivers.values.firstOrNull { it.mid == mid }
            val accepted = section.codecs().filter { (_, name) -> transceiver != null && supported(transceiver.kind, name) }.map { it.first }
            val rtx = section.attributes("a=fmtp:").filter { line -> accepted.any { line.endsWith(" apt=$it") } }
                .map { it.removePrefix("a=fmtp:").substringBefore(' ') }
            val payloads = accepted + rtx
            if (section.port == 0 || transceiver == null || transceiver.stopped || accepted.isEmpty()) {
                lines += listOf("m=${section.kind} 0 ${section.proto} ${section.formats.first()}", "a=mid:$mid", "a=inactive")
                continue
            }
            val codecLines = section.lines.filter { line ->
                payloads.any { line.startsWith("a=rtpmap:$it ") || line.startsWith("a=fmtp:$it ") || line.startsWith("a=rtcp-fb:$it ") }
            }
            lines += mediaSection(transceiver, answerDirection(transceiver.direction, section.direction), "active", payloads, codecLines)
        }
        sdpObserver.onCreateSuccess(SessionDescription(SessionDescription.Type.ANSWER, lines.joinToString("\r\n", postfix = "\r\n")))
    }

    fun setLocalDescription(sdpObserver: SdpObserver, description: SessionDescription) {
        if (closed) return sdpObserver.onSetFailure("Failed to set local ${description.type.canonicalForm()} sdp: Called in wrong state: closed")
        val sections = runCatching { Sdp.parse(description.description) }
            .getOrElse { return sdpObserver.onSetFailure("Failed to set local ${description.type.canonicalForm()} sdp: ${it.message}") }
        // Only offers and answers pass here, and a provisional answer or a rollback fails as a
        // wrong state, whereas the engine accepts PRANSWER and ROLLBACK descriptions.
        val next = when (description.type) {
            SessionDescription.Type.OFFER -> SignalingState.HAVE_LOCAL_OFFER.takeIf {
                signaling == SignalingState.STABLE || signaling == SignalingState.HAVE_LOCAL_OFFER
            }
            SessionDescription.Type.ANSWER -> SignalingState.STABLE.takeIf { signaling == SignalingState.HAVE_REMOTE_OFFER }
            else -> null
        } ?: return sdpObserver.onSetFailure(
            "Failed to set local ${description.type.canonicalForm()} sdp: Called in wrong state: ${signaling.name.lowercase()}",
        )
        local = description
        if (description.type == SessionDescription.Type.ANSWER) {
            for (section in sections) {
                if (section.kind == "application") {
                    dataNegotiated = section.port != 0
                    continue
                }
                val transceiver = transceivers.values.firstOrNull { it.mid == section.mid } ?: continue
                transceiver.current = section.direction.takeIf { section.port != 0 } ?: RtpTransceiverDirection.INACTIVE
                transceiver.negotiated = transceiver.direction
            }
        }
        changeSignaling(next)
        sdpObserver.onSetSuccess()
        if (gatheredUfrag != ufrag) gather()
        settled()
    }

    fun setRemoteDescription(sdpObserver: SdpObserver, description: SessionDescription) {
        val type = description.type.canonicalForm()
        if (closed) return sdpObserver.onSetFailure("Failed to set remote $type sdp: Called in wrong state: closed")
        val sections = runCatching { Sdp.parse(description.description) }
            .getOrElse { return sdpObserver.onSetFailure("Failed to set remote $type sdp: ${it.message}") }
        // As for local descriptions, PRANSWER and ROLLBACK are refused here, though the engine
        // takes both.
        val next = when (description.type) {
            SessionDescription.Type.OFFER -> SignalingState.HAVE_REMOTE_OFFER.takeIf {
                signaling == SignalingState.STABLE || signaling == SignalingState.HAVE_REMOTE_OFFER
            }
            SessionDescription.Type.ANSWER -> SignalingState.STABLE.takeIf { signaling == SignalingState.HAVE_LOCAL_OFFER }
            else -> null
        } ?: return sdpObserver.onSetFailure("Failed to set remote $type sdp: Called in wrong state: ${signaling.name.lowercase()}")
        val offer = description.type == SessionDescription.Type.OFFER
        if (!offer && sections.map { it.mid } != order.filter { mid -> sections.any { it.mid == mid } }) {
            return sdpObserver.onSetFailure(
                "Failed to set remote answer sdp: The order of m-lines in answer doesn't match order in offer. Rejecting answer.",
            )
        }
        val tracks = ArrayList<Long>()
        for (section in sections) {
            val mid = checkNotNull(section.mid)
            if (section.kind == "application") {
                if (offer && dataMid == null) dataMid = mid.also { if (it !in order) order += it }
                if (!offer) dataNegotiated = section.port != 0
                continue
            }
            var handle = transceivers.entries.firstOrNull { it.value.mid == mid }?.key
            if (handle == null && offer) {
                handle = transceivers.entries.firstOrNull { (_, it) -> it.mid == null && !it.stopped && it.kind == section.kind }?.key
                    ?: newTransceiver(section.kind, RtpTransceiverDirection.RECV_ONLY, fromRemote = true)
                transceivers.getValue(handle).mid = mid
                if (mid !in order) order += mid
            }
            val transceiver = transceivers[handle] ?: continue
            if (section.port == 0) {
                stop(transceiver)
                continue
            }
            val sends = section.direction == RtpTransceiverDirection.SEND_RECV || section.direction == RtpTransceiverDirection.SEND_ONLY
            if (!offer) {
                transceiver.current = Sdp.reverse(section.direction)
                transceiver.negotiated = transceiver.direction
            }
            if (sends && !transceiver.receiving) tracks += checkNotNull(handle)
            transceiver.receiving = sends
        }
        remote = description
        changeSignaling(next)
        for (handle in tracks) observer.onTrack(javaTransceiver(handle))
        sdpObserver.onSetSuccess()
        settled()
    }

    fun close() {
        if (closed) return
        closed = true
        changeSignaling(SignalingState.CLOSED)
        ice = IceConnectionState.CLOSED
        observer.onIceConnectionChange(IceConnectionState.CLOSED)
        observer.onConnectionChange(PeerConnectionState.CLOSED)
        for (transceiver in transceivers.values) {
            transceiver.stopped = true
            transceiver.direction = RtpTransceiverDirection.STOPPED
            Engine.get<Track>(Engine.get<Receiver>(transceiver.receiver).track).ended = true
        }
        channels.forEach { it.change(DataChannel.State.CLOSED) }
    }

    /** A new transceiver with its sender (no track) and receiver (a remote track of its own), by handle. */
    private fun newTransceiver(kind: String, direction: RtpTransceiverDirection, fromRemote: Boolean): Long {
        val receiver = Receiver(Engine.add(Track(kind, Engine.token(16))))
        val transceiver = Transceiver(this, kind, direction, Engine.add(Sender(kind, 0L)), Engine.add(receiver), fromRemote)
        return Engine.add(transceiver).also { transceivers[it] = transceiver }
    }

    private fun nextMid(): String = generateSequence(0) { it + 1 }.map { it.toString() }.first { it !in order }

    private fun renewCredentials() {
        version++
        if (!restart) return
        restart = false
        ufrag = Engine.token(4)
        password = Engine.token(24)
    }

    private fun changeSignaling(next: SignalingState) {
        if (signaling == next) return
        signaling = next
        observer.onSignalingChange(next)
    }

    /** Gathers this host's one candidate (loopback, as nothing is sent) on the bundled transport. */
    private fun gather() {
        gatheredUfrag = ufrag
        gathering = IceGatheringState.GATHERING
        observer.onIceGatheringChange(IceGatheringState.GATHERING)
        // The engine gathers candidates from the host's interfaces and the configured STUN and
        // TURN servers over time; here exactly one loopback host candidate is given at once on the
        // first mid, and the configuration's ICE servers are ignored. Its port is 40000 plus
        // nextLong() (never negative) mod 20000, so it lies between 40000 and 59999.
        val mid = order.firstOrNull() ?: "0"
        val port = 40000 + Engine.nextLong() % 20000
        val candidate = "candidate:${Engine.nextLong() % 1_000_000_000} 1 udp 2122260223 127.0.0.1 $port typ host generation 0 ufrag $ufrag network-id 1"
        observer.onIceCandidate(IceCandidate(mid, 0, candidate))
        gathering = IceGatheringState.COMPLETE
        observer.onIceGatheringChange(IceGatheringState.COMPLETE)
    }

    /** After a description: a completed negotiation connects the transport (nothing to check) and opens channels. */
    private fun settled() {
        if (signaling != SignalingState.STABLE || local == null || remote == null) return
        negotiationNeeded = false
        // The engine reaches CONNECTED only after its connectivity checks succeed; here CHECKING
        // and CONNECTED follow at once when a negotiation completes, and only close() moves ice
        // anywhere else, so it never becomes FAILED or DISCONNECTED.
        if (ice == IceConnectionState.NEW || ice == IceConnectionState.DISCONNECTED) {
            ice = IceConnectionState.CHECKING
            observer.onIceConnectionChange(IceConnectionState.CHECKING)
            observer.onConnectionChange(PeerConnectionState.CONNECTING)
            ice = IceConnectionState.CONNECTED
            observer.onIceConnectionReceivingChange(true)
            observer.onIceConnectionChange(IceConnectionState.CONNECTED)
            observer.onConnectionChange(PeerConnectionState.CONNECTED)
        }
        if (dataNegotiated) channels.forEach { it.change(DataChannel.State.OPEN) }
        checkNegotiation()
    }

    /** Tells the observer once, while stable, that what it holds differs from what was negotiated. */
    private fun checkNegotiation() {
        if (closed || signaling != SignalingState.STABLE || negotiationNeeded) return
        val needed = restart || (channels.isNotEmpty() && !dataNegotiated) ||
            transceivers.values.any { !it.stopped && (it.mid == null || it.negotiated != it.direction) }
        if (!needed) return
        negotiationNeeded = true
        observer.onRenegotiationNeeded()
    }

    private fun javaTransceiver(handle: Long): RtpTransceiver =
        ReflectionHelpers.callConstructor(RtpTransceiver::class.java, ClassParameter.from(Long::class.javaPrimitiveType, handle))

    private fun header(
        mids: List<String> = order.filter { mid -> mid == dataMid || transceivers.values.any { it.mid == mid && !it.stopped } },
    ): MutableList<String> {
        val streams = transceivers.values.flatMap { Engine.get<Sender>(it.sender).streams }.distinct()
        return mutableListOf(
            "v=0",
            "o=- $sessionId $version IN IP4 127.0.0.1",
            "s=-",
            "t=0 0",
            "a=group:BUNDLE ${mids.joinToString(" ")}",
            "a=extmap-allow-mixed",
            "a=msid-semantic: WMS ${streams.joinToString(" ")}".trimEnd(),
        )
    }

    private fun transport(setup: String) = listOf(
        "c=IN IP4 0.0.0.0",
        "a=ice-ufrag:$ufrag",
        "a=ice-pwd:$password",
        "a=ice-options:trickle",
        "a=fingerprint:sha-256 $fingerprint",
        "a=setup:$setup",
    )

    private fun dataSection(mid: String, setup: String) =
        listOf("m=application 9 UDP/DTLS/SCTP webrtc-datachannel") + transport(setup) +
            listOf("a=mid:$mid", "a=sctp-port:5000", "a=max-message-size:262144")

    private fun mediaSection(
        transceiver: Transceiver,
        direction: RtpTransceiverDirection,
        setup: String,
        payloads: List<String>,
        codecLines: List<String>,
    ): List<String> {
        val sender = Engine.get<Sender>(transceiver.sender)
        val sending = sender.track != 0L && (direction == RtpTransceiverDirection.SEND_RECV || direction == RtpTransceiverDirection.SEND_ONLY)
        // The engine's media sections also carry a=extmap header-extension lines, and its video
        // senders also carry an a=ssrc-group:FID line with an rtx SSRC; neither is written here.
        val lines = mutableListOf("m=${transceiver.kind} ${if (transceiver.stopped) 0 else 9} UDP/TLS/RTP/SAVPF ${payloads.joinToString(" ")}")
        lines += transport(setup)
        lines += "a=rtcp:9 IN IP4 0.0.0.0"
        lines += "a=mid:${transceiver.mid}"
        lines += "a=" + Sdp.name(if (transceiver.stopped) RtpTransceiverDirection.INACTIVE else direction)
        val trackId = if (sender.track != 0L) Engine.get<Track>(sender.track).id else null
        val stream = sender.streams.firstOrNull() ?: "-"
        if (sending) lines += "a=msid:$stream $trackId"
        lines += listOf("a=rtcp-mux", "a=rtcp-rsize")
        lines += codecLines
        if (sending) {
            // The engine picks SSRCs at random; here the SSRC comes from the hash of the sender's
            // id, so it stays the same in every offer for one sender.
            val ssrc = (sender.id.hashCode().toLong() and 0x7fffffff) + 1
            lines += listOf("a=ssrc:$ssrc cname:${sender.id}", "a=ssrc:$ssrc msid:$stream $trackId")
        }
        return lines
    }

    /** The video codecs for [direction]: what the encoders send, what the decoders receive, both when both. */
    private fun codecsFor(direction: RtpTransceiverDirection): List<VideoCodecInfo> {
        val encoders = factory.encoders?.supportedCodecs.orEmpty().toList()
        val decoders = factory.decoders?.supportedCodecs.orEmpty().toList()
        return when (direction) {
            RtpTransceiverDirection.SEND_ONLY -> encoders
            RtpTransceiverDirection.RECV_ONLY -> decoders
            else -> encoders.filter { codec -> decoders.any { it.name.equals(codec.name, ignoreCase = true) } }
        }.distinctBy { it.name.uppercase() + it.params }
    }

    private fun videoLines(codecs: List<VideoCodecInfo>): Pair<List<String>, List<String>> {
        val payloads = ArrayList<String>()
        val lines = ArrayList<String>()
        for ((index, codec) in codecs.withIndex()) {
            val payload = 96 + index * 2
            payloads += listOf("$payload", "${payload + 1}")
            lines += "a=rtpmap:$payload ${codec.name}/90000"
            lines += listOf("goog-remb", "transport-cc", "ccm fir", "nack", "nack pli").map { "a=rtcp-fb:$payload $it" }
            if (codec.params.isNotEmpty()) lines += "a=fmtp:$payload " + codec.params.entries.joinToString(";") { "${it.key}=${it.value}" }
            lines += listOf("a=rtpmap:${payload + 1} rtx/90000", "a=fmtp:${payload + 1} apt=$payload")
        }
        return payloads to lines
    }

    /** Whether this end can receive [name] on a transceiver of [kind]. */
    private fun supported(kind: String, name: String): Boolean {
        if (kind == "audio") return AUDIO.second.any { it.substringAfter(' ').substringBefore('/').equals(name, ignoreCase = true) }
        val decoders = factory.decoders?.supportedCodecs.orEmpty()
        return decoders.any { it.name.equals(name, ignoreCase = true) }
    }

    /**
     * AUDIO lists three codecs, but the engine's built-in audio factory offers more, among them
     * telephone-event, so audio sections here list fewer payloads, and supported() rejects any
     * other audio codec in a remote offer.
     */
    private companion object {
        /** The engine's built-in audio codecs: payload types and their lines. */
        val AUDIO = listOf("111", "0", "8") to listOf(
            "a=rtpmap:111 opus/48000/2",
            "a=rtcp-fb:111 transport-cc",
            "a=fmtp:111 minptime=10;useinbandfec=1",
            "a=rtpmap:0 PCMU/8000",
            "a=rtpmap:8 PCMA/8000",
        )

        /** The direction an answer takes for a local [own] direction against the offer's [offered]. */
        fun answerDirection(own: RtpTransceiverDirection, offered: RtpTransceiverDirection): RtpTransceiverDirection {
            val send = Sdp.sends(own) && Sdp.receives(offered)
            val receive = Sdp.receives(own) && Sdp.sends(offered)
            return when {
                send && receive -> RtpTransceiverDirection.SEND_RECV
                send -> RtpTransceiverDirection.SEND_ONLY
                receive -> RtpTransceiverDirection.RECV_ONLY
                else -> RtpTransceiverDirection.INACTIVE
            }
        }
    }
}

/** SDP as the engine reads it: the session's m-sections, each with its attribute lines. */
internal object Sdp {
    class Section(val kind: String, val port: Int, val proto: String, val formats: List<String>, val lines: List<String>) {
        val mid: String? get() = lines.firstOrNull { it.startsWith("a=mid:") }?.substringAfter("a=mid:")
        val direction: RtpTransceiverDirection
            get() = lines.firstNotNullOfOrNull { line -> RtpTransceiverDirection.entries.firstOrNull { "a=" + name(it) == line } }
                ?: RtpTransceiverDirection.SEND_RECV

        fun attributes(prefix: String) = lines.filter { it.startsWith(prefix) }

        /** Payload types with their codec names, in the m-line's order. */
        fun codecs(): List<Pair<String, String>> {
            val names = attributes("a=rtpmap:")
                .associate { it.removePrefix("a=rtpmap:").substringBefore(' ') to it.substringAfter(' ').substringBefore('/') }
            return formats.mapNotNull { payload -> names[payload]?.takeIf { !it.equals("rtx", true) }?.let { payload to it } }
        }
    }

    fun parse(sdp: String): List<Section> {
        val lines = sdp.split("\r\n", "\n").filter { it.isNotBlank() }
        require(lines.firstOrNull() == "v=0") { "Failed to parse SessionDescription. Expect line: v=" }
        require(lines.any { it.startsWith("o=") }) { "Failed to parse SessionDescription. Expect line: o=" }
        val sections = ArrayList<Section>()
        var media: List<String>? = null
        var attributes = ArrayList<String>()
        fun flush() = media?.let { m ->
            require(m.size >= 4 && m[1].toIntOrNull() != null) {
                "Failed to parse SessionDescription. m=${m.joinToString(" ")} Expects at least 4 fields."
            }
            val section = Section(m[0], m[1].toInt(), m[2], m.drop(3), attributes)
            require(section.mid != null) { "Failed to parse SessionDescription. A media section has no a=mid line (needed in Unified Plan)." }
            sections += section
        }
        for (line in lines) {
            if (line.startsWith("m=")) {
                flush()
                media = line.removePrefix("m=").split(' ')
                attributes = ArrayList()
            } else if (media != null) {
                attributes += line
            }
        }
        flush()
        return sections
    }

    fun name(direction: RtpTransceiverDirection) = when (direction) {
        RtpTransceiverDirection.SEND_RECV -> "sendrecv"
        RtpTransceiverDirection.SEND_ONLY -> "sendonly"
        RtpTransceiverDirection.RECV_ONLY -> "recvonly"
        RtpTransceiverDirection.INACTIVE, RtpTransceiverDirection.STOPPED -> "inactive"
    }

    fun sends(direction: RtpTransceiverDirection) =
        direction == RtpTransceiverDirection.SEND_RECV || direction == RtpTransceiverDirection.SEND_ONLY

    fun reverse(direction: RtpTransceiverDirection) = when (direction) {
        RtpTransceiverDirection.SEND_ONLY -> RtpTransceiverDirection.RECV_ONLY
        RtpTransceiverDirection.RECV_ONLY -> RtpTransceiverDirection.SEND_ONLY
        else -> direction
    }

    fun receives(direction: RtpTransceiverDirection) =
        direction == RtpTransceiverDirection.SEND_RECV || direction == RtpTransceiverDirection.RECV_ONLY
}
