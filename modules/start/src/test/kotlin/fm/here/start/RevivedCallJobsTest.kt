package fm.here.start

import android.app.Notification
import android.app.NotificationManager
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.hasText
import androidx.test.core.app.ApplicationProvider
import fm.here.app.HereApp
import java.io.ByteArrayInputStream
import java.io.Closeable
import java.io.File
import java.nio.ByteBuffer
import java.nio.ByteOrder
import java.util.UUID
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.TimeUnit
import javax.sound.sampled.AudioFileFormat
import javax.sound.sampled.AudioFormat
import javax.sound.sampled.AudioInputStream
import javax.sound.sampled.AudioSystem
import kotlin.math.PI
import kotlin.math.sin
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.WebSocket
import okhttp3.WebSocketListener
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode

/**
 * The call jobs, each from a fresh app against the class's stand-in server, in a room the user opens:
 * the call, screen share, the media check and the ongoing-call notification. The host's
 * WebRTC engine, cameras, earpiece and speaker are AppHost's; another person joins the call over the Janus
 * stand-in, as their phone would.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = HereApp::class, shadows = [AppHost.InstalledSplits::class], qualifiers = "w360dp-h760dp-xhdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class RevivedCallJobsTest : AppHost() {
    /**
     * A denied microphone keeps the user out, an allowed one joins; the room's call tile follows mute and
     * camera; switch camera and the audio output choice; a second person's video shows as a tile; leaving ends the
     * tile; one who joins after, and a third while that one stays, get tiles; so do five who join a new call at once.
     */
    @Test
    fun callJoinsFollowsMediaShowsOthersAndLeaves() = app {
        val (me, room) = openRoom("j32")
        val guest = signUp("j32guest@gmail.com")
        get("room/$room/canJoin", guest.token)
        steps("tap:Join call;deny;wait:Camera or microphone access was denied.;tap:Join call;allow;wait:Connected")
        awaitTile(me, room) { it?.getBoolean("isAudioOn") == true }
        steps("tap:Mute;wait:(Unmute)")
        awaitTile(me, room) { it?.getBoolean("isAudioOn") == false }
        steps("tap:Start camera;allow;wait:You;tap:Switch camera")
        awaitTile(me, room) { it?.getBoolean("isVideoOn") == true }
        steps("tap:Stop camera;wait:(Start camera);tap:Audio output: Speaker;wait:Phone;tap:Phone;wait:(Audio output: Phone)")
        JanusPublisher(room, guest.uid).use { steps("wait:j32guest") }
        val (dee, fay) = listOf("j32dee", "j32fay").map { signUp("$it@gmail.com").also { get("room/$room/canJoin", it.token) } }
        JanusPublisher(room, dee.uid).use { steps("wait:j32dee"); JanusPublisher(room, fay.uid).use { steps("wait:j32fay") } }
        steps("tap:End call;wait:Join call")
        awaitTile(me, room) { it == null }
        // Five who join a new call at once: it stays up and shows each of them (in its row of tiles).
        val five = (1..5).map { "j32five$it" }
        steps("tap:Join call;wait:Connected")
        val guests = five.map { signUp("$it@gmail.com").also { get("room/$room/canJoin", it.token) } }.map { JanusPublisher(room, it.uid) }
        await("tiles of $five") { five.all { compose.onAllNodes(hasText(it), useUnmergedTree = true).fetchSemanticsNodes().isNotEmpty() } }
        steps("wait:3")
        assertShows("Connected")
        guests.forEach(Closeable::close)
    }

    /** A share of the screen, once the person consents, shows on the server; stopping it ends it there. */
    @Test
    fun screenShareStartsWithConsentAndStops() = app {
        val (me, room) = openRoom("j33")
        steps("tap:Join call;allow;wait:Connected;tap:Share screen;allow;wait:You are sharing your screen")
        // The share's tile is up; the share carries video only, and its tile says so.
        awaitTile(me, room, "ScreenshareElement") { it?.getBoolean("isAudioOn") == false }
        steps("tap:Stop sharing;wait:(Share screen)")
        awaitTile(me, room, "ScreenshareElement") { it == null }
    }

    /**
     * The media check shows the camera's preview (camera on) and the microphone's level, which rises while the
     * microphone hears a tone and falls back after.
     */
    @Test
    fun mediaCheckShowsTheCameraAndTheMicrophoneLevel() = app {
        openRoom("j34")
        // The media check's button, next to "Join call" (it has no label).
        steps("tap:@312,274;wait:Test camera;tap:Test camera;allow;wait:Stop camera;tap:Test microphone;allow;wait:Microphone level")
        fun level() = compose.onNode(SemanticsMatcher.keyIsDefined(SemanticsProperties.ProgressBarRangeInfo))
            .fetchSemanticsNode().config[SemanticsProperties.ProgressBarRangeInfo].current
        assertEquals(0f, level())
        steps("mic:${tone()}")
        await("the tone's level") { level() > 0.4f }
        await("silence") { level() == 0f }
    }

    /** The ongoing-call notification is up while the call runs, tells of a screen share, and goes when it ends. */
    @Test
    fun ongoingCallNotificationLastsAsLongAsTheCall() = app {
        openRoom("j50")
        val manager = checkNotNull(ApplicationProvider.getApplicationContext<HereApp>().getSystemService(NotificationManager::class.java))
        fun notified() = shadowOf(manager).allNotifications.map { it.extras.getCharSequence(Notification.EXTRA_TEXT).toString() }
        steps("tap:Join call;allow;wait:Connected")
        await("the ongoing-call notification") { notified() == listOf("You are in a room") }
        steps("tap:Share screen;allow;wait:You are sharing your screen")
        await("the screen-share notification") { notified() == listOf("You are sharing your screen") }
        steps("tap:End call;wait:Join call")
        await("no notification") { notified().isEmpty() }
    }

    /** A new user signs in and creates a room, which opens; its id and the user. */
    private fun openRoom(name: String): Pair<User, String> {
        val me = signUp("$name@gmail.com")
        signIn("$name@gmail.com")
        openNewRoom("Den $name")
        steps("wait:Join call")
        val room = get("rooms", me.token).getJSONArray("boards").getJSONObject(0).getString("id")
        return me to room
    }

    /** Waits (up to 10 s) for [user]'s call tile of [type] in [room] on the server to pass [check]. */
    private fun awaitTile(user: User, room: String, type: String = "CameraElement", check: (JSONObject?) -> Boolean) =
        await("$type of ${user.uid}") {
            val elements = get("local-rooms/$room/snapshot", user.token).getJSONArray("elements")
            val tiles = (0 until elements.length()).map(elements::getJSONObject)
            check(tiles.firstOrNull { it.getString("type") == type && it.getString("userId") == user.uid })
        }

    private fun await(what: String, check: () -> Boolean) {
        val end = System.nanoTime() + 10_000_000_000L
        while (!check()) {
            check(System.nanoTime() < end) { "Waited 10 s for $what" }
            settle(0.2)
        }
    }

    private fun get(path: String, token: String) = call("GET", path, null, token)

    /** A WAV of a 440 Hz tone at half the full scale, 1.5 s, 48 kHz stereo (16-bit PCM). */
    private fun tone(): File {
        val format = AudioFormat(48_000f, 16, 2, true, false)
        val frames = 72_000
        val data = ByteBuffer.allocate(frames * 4).order(ByteOrder.LITTLE_ENDIAN)
        repeat(frames) { (16_384 * sin(2 * PI * 440 * it / 48_000)).toInt().toShort().let { sample -> data.putShort(sample).putShort(sample) } }
        val file = File(System.getProperty("start.out", "target/start"), "tone.wav").apply { parentFile?.mkdirs() }
        AudioSystem.write(AudioInputStream(ByteArrayInputStream(data.array()), format, frames.toLong()), AudioFileFormat.Type.WAVE, file)
        return file
    }

    /** Another phone in the call: [uid] publishes a camera, a microphone and data in [room] over the Janus stand-in. */
    private class JanusPublisher(room: String, uid: String) : Closeable {
        private val replies = LinkedBlockingQueue<JSONObject>()
        private val socket = OkHttpClient().newWebSocket(
            Request.Builder().url("wss://janus.service.example/janus").header("Sec-WebSocket-Protocol", "janus-protocol").build(),
            object : WebSocketListener() {
                override fun onMessage(webSocket: WebSocket, text: String) {
                    replies += JSONObject(text)
                }
            },
        )
        private var session = 0L
        private var handle = 0L

        init {
            session = send(JSONObject().put("janus", "create")).getJSONObject("data").getLong("id")
            handle = send(JSONObject().put("janus", "attach").put("plugin", "janus.plugin.videoroom")).getJSONObject("data").getLong("id")
            message(JSONObject().put("request", "join").put("ptype", "publisher").put("room", room).put("display", uid))
            val offer = JSONObject().put("type", "offer").put("sdp", OFFER)
            message(JSONObject().put("request", "configure").put("audio", true).put("video", true), offer)
        }

        private fun message(body: JSONObject, jsep: JSONObject? = null) =
            send(JSONObject().put("janus", "message").put("body", body).apply { jsep?.let { put("jsep", it) } })

        /** Sends [json] on the session and handle, and waits for its transaction's answer (not the ack). */
        private fun send(json: JSONObject): JSONObject {
            val transaction = UUID.randomUUID().toString()
            if (session != 0L) json.put("session_id", session)
            if (handle != 0L) json.put("handle_id", handle)
            socket.send(json.put("transaction", transaction).toString())
            while (true) {
                val reply = checkNotNull(replies.poll(10, TimeUnit.SECONDS)) { "Janus did not answer $json" }
                if (reply.optString("transaction") == transaction && reply.optString("janus") != "ack") return reply
            }
        }

        override fun close() {
            socket.close(1000, null)
        }

        private companion object {
            val OFFER = listOf(
                "v=0", "o=- 1 1 IN IP4 127.0.0.1", "s=-", "t=0 0", "a=group:BUNDLE 0 1 2",
                "m=audio 9 UDP/TLS/RTP/SAVPF 111", "c=IN IP4 0.0.0.0", "a=mid:0", "a=sendonly", "a=rtpmap:111 opus/48000/2",
                "m=video 9 UDP/TLS/RTP/SAVPF 96", "c=IN IP4 0.0.0.0", "a=mid:1", "a=sendonly", "a=rtpmap:96 VP8/90000",
                "m=application 9 UDP/DTLS/SCTP webrtc-datachannel", "c=IN IP4 0.0.0.0", "a=mid:2", "a=sctp-port:5000",
            ).joinToString("\r\n", postfix = "\r\n")
        }
    }
}
