/*
 * Stand-in for WebRTC's native engine (libjingle_peerconnection_so, whose Android builds don't load on this host),
 * part 1: the engine's objects held in memory behind the handles the package's Java classes keep (factories,
 * sources, tracks, peer connections with their transceivers, senders, receivers and data channels), and its
 * signalling thread, on which observers hear from it in order, as from the real engine. The signalling is done for
 * real: offers and answers are written from a connection's own transceivers, data channels and the remote
 * description, descriptions are applied with the engine's state rules, a remote offer gives a track per stream
 * it sends. No media flows: ICE counts as connected once both descriptions are applied, and nothing is encoded.
 */
package fm.here.stubs.webrtc

import java.security.SecureRandom
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.ExecutionException
import java.util.concurrent.Executors
import java.util.concurrent.atomic.AtomicLong
import org.webrtc.DataChannel
import org.webrtc.RtpParameters
import org.webrtc.RtpTransceiver.RtpTransceiverDirection
import org.webrtc.VideoDecoderFactory
import org.webrtc.VideoEncoderFactory
import org.webrtc.VideoSink
import org.robolectric.util.ReflectionHelpers
import org.robolectric.util.ReflectionHelpers.ClassParameter

internal object Engine {
    private val ids = AtomicLong(0x1000)
    private val objects = ConcurrentHashMap<Long, Any>()
    private val random = SecureRandom()

    @Volatile
    private var signalingThread: Thread? = null
    private val signaling = Executors.newSingleThreadExecutor { task ->
        Thread(task, "signaling_thread").apply { isDaemon = true }.also { signalingThread = it }
    }

    /** A new handle for [item] (never 0, which the Java classes read as "none"). */
    fun add(item: Any): Long = ids.incrementAndGet().also { objects[it] = item }

    @Suppress("UNCHECKED_CAST")
    fun <T> get(handle: Long): T = checkNotNull(objects[handle]) { "No native object $handle" } as T

    fun remove(handle: Long) {
        objects.remove(handle)
    }

    /** Runs [block] on the signalling thread later, as the engine's asynchronous operations run. */
    fun post(block: () -> Unit) {
        signaling.execute(block)
    }

    /** Runs [block] on the signalling thread and waits for it, as the engine's blocking calls do. */
    fun <T> sync(block: () -> T): T {
        if (Thread.currentThread() === signalingThread) return block()
        return try {
            signaling.submit(block).get()
        } catch (failure: ExecutionException) {
            throw failure.cause ?: failure
        }
    }

    fun token(length: Int) = String(CharArray(length) { "abcdefghijklmnopqrstuvwxyz0123456789"[random.nextInt(36)] })

    fun nextLong() = random.nextLong() ushr 2
}

/** A factory: the Java codec factories it was built with decide the video codecs its connections offer. */
internal class Factory(val encoders: VideoEncoderFactory?, val decoders: VideoDecoderFactory?)

internal class Source(val kind: String) {
    @Volatile var live = true
    val tracks: MutableList<Track> = CopyOnWriteArrayList()
    /** The output format asked for (landscape and portrait width × height), if one was. */
    @Volatile var format: IntArray? = null
}

internal class Track(val kind: String, val id: String, val source: Source? = null) {
    @Volatile var enabled = true
    @Volatile var ended = false
    val sinks: MutableList<VideoSink> = CopyOnWriteArrayList()

    init {
        source?.tracks?.add(this)
    }
}

internal class Sender(val kind: String, @Volatile var track: Long) {
    val id = Engine.token(12)
    var streams: List<String> = emptyList()
    var parameters: RtpParameters = ReflectionHelpers.callConstructor(
        RtpParameters::class.java,
        ClassParameter.from(String::class.java, Engine.token(8)),
        ClassParameter.from(RtpParameters.DegradationPreference::class.java, RtpParameters.DegradationPreference.BALANCED),
        ClassParameter.from(RtpParameters.Rtcp::class.java, ReflectionHelpers.callConstructor(
            RtpParameters.Rtcp::class.java, ClassParameter.from(String::class.java, id), ClassParameter.from(Boolean::class.java, true))),
        ClassParameter.from(List::class.java, emptyList<Any>()),
        ClassParameter.from(List::class.java, listOf(RtpParameters.Encoding(null, true, if (kind == "video") 1.0 else null))),
        ClassParameter.from(List::class.java, emptyList<Any>()),
    )
}

internal class Receiver(val track: Long) {
    val id = Engine.token(12)
}

internal class Transceiver(
    val peer: Peer,
    val kind: String,
    var direction: RtpTransceiverDirection,
    val sender: Long,
    val receiver: Long,
    val fromRemote: Boolean,
) {
    var mid: String? = null
    var stopped = false
    var current: RtpTransceiverDirection? = null
    /** The direction the last completed negotiation was made with. */
    var negotiated: RtpTransceiverDirection? = null
    var receiving = false
    var sent = false
}

internal class Channel(val label: String, val id: Int, val peer: Peer) {
    @Volatile var state = DataChannel.State.CONNECTING
    @Volatile var observer: DataChannel.Observer? = null

    fun change(next: DataChannel.State) {
        if (state == next) return
        state = next
        observer?.onStateChange()
    }
}
