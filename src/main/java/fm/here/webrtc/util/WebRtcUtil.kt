/*
 * Extension helpers for the WebRTC layer: they check a session description for a codec, build a
 * PeerConnection configuration from ICE server entries, and round sizes down to multiples of 16.
 * Stream ids map to user ids and to audio or video stream kinds, where a "screen-" prefix marks
 * screen sharing. org.json values convert into kotlinx JsonElement trees, so a plain map can be
 * decoded into any serializable type.
 */
package fm.here.webrtc.util

import fm.here.base.data.UserId
import fm.here.webrtc.config.Config
import fm.here.webrtc.data.AudioStream
import fm.here.webrtc.data.Size
import fm.here.webrtc.data.VideoStream
import fm.here.webrtc.janus.data.StreamId
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonNull
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.serializer
import org.json.JSONArray
import org.json.JSONObject
import org.webrtc.PeerConnection
import org.webrtc.SessionDescription

private const val SCREENSHARE_PREFIX = "screen-"

/**
 * Only "a=rtpmap" lines are searched, ignoring case, so "a=rtpmap:96 VP8/90000" matches "vp8".
 */
fun SessionDescription.supportsCodec(codec: String) =
    description
        .lines()
        .filter { it.startsWith("a=rtpmap") }
        .any { it.contains(codec, ignoreCase = true) }

fun RTCConfiguration(iceServers: List<Config.IceServer>): PeerConnection.RTCConfiguration {
    return PeerConnection.RTCConfiguration(
        iceServers.map {
            PeerConnection.IceServer.builder(it.uri).apply {
                // A server with no credential is built from its URI alone.
                it.credential?.let { cred ->
                    setUsername(cred.username)
                    setPassword(cred.password)
                }
            }.createIceServer()
        }
    )
}

/**
 * Integer division truncates, so 1281x721 becomes 1280x720.
 */
fun Size.to16Multiple() = Size(width / 16 * 16, height / 16 * 16)

fun StreamId.isScreenshare() = token.startsWith(SCREENSHARE_PREFIX)

/**
 * removePrefix leaves a token without the prefix unchanged, so "screen-abc" and "abc" both yield
 * user id "abc".
 */
fun StreamId.toUserId() = UserId(token.removePrefix(SCREENSHARE_PREFIX))

fun StreamId.toAudioStream(): AudioStream = if (isScreenshare()) {
    AudioStream.ScreenAudioStream(toUserId())
} else {
    AudioStream.MicStream(toUserId())
}

fun StreamId.toVideoStream(): VideoStream = if (isScreenshare()) {
    VideoStream.ScreenVideoStream(toUserId())
} else {
    VideoStream.CameraStream(toUserId())
}

/**
 * Reverses toUserId: a screen-sharing user gets the prefix back.
 */
fun UserId.toStreamId(isScreenSharing: Boolean) = StreamId(
    if (isScreenSharing) "$SCREENSHARE_PREFIX$token" else token
)

// from org.json to kotlinx.serialization

fun Any?.fromNativeToJsonElement(): JsonElement {
    return when {
        // org.json uses JSONObject.NULL as its placeholder for null, so it maps to JsonNull like a
        // Kotlin null.
        this == null || this == JSONObject.NULL -> JsonNull

        this is JSONArray -> {
            JsonArray(List(this.length()) { index -> this.opt(index).fromNativeToJsonElement() })
        }

        this is JSONObject -> {
            JsonObject(this.keys().asSequence().associate { key ->
                key to this.get(key).fromNativeToJsonElement()
            })
        }

        this is String -> JsonPrimitive(this)
        this is Boolean -> JsonPrimitive(this)
        this is Number -> JsonPrimitive(this)

        else -> error("Unknown org.json type: ${this::class.java} $this")
    }
}

inline fun <reified T> Json.decodeFromMap(map: Map<String, Any>): T {
    // The map is wrapped in a JSONObject so its values reach the converter as org.json types, then
    // decoded with T's serializer from the module.
    val json = JSONObject(map)
    return decodeFromJsonElement(serializersModule.serializer<T>(), json.fromNativeToJsonElement())
}
