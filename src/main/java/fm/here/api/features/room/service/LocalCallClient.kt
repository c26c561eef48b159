/*
 * Wraps a LocalCallApi for one room call: prepare looks up a signaling server name and ICE server
 * entries and checks both, and the other methods send media, screenshare and leave requests and
 * check the replies. Every method checks its room and call IDs against the companion regexes
 * before any request is sent. bodyOrThrow turns a non-successful HTTP response into
 * LocalRoomsHttpException and a missing body into LocalRoomsProtocolException. Any malformed reply
 * throws instead of returning partial settings.
 */
package fm.here.api.features.room.service

import java.net.URI
import java.util.TimeZone

import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonPrimitive

import retrofit2.Response

class LocalCallClient(private val api: LocalCallApi) {
    suspend fun prepare(roomId: String): LocalCallSettings {
        // A bad ID fails here with IllegalArgumentException from require, before any network call
        // and without a protocol exception.
        require(SAFE_SEGMENT.matches(roomId)) { "Invalid room ID" }
        // The device's default zone ID, for example "Europe/Berlin", is sent with the server
        // lookup.
        val timezone = TimeZone.getDefault().id
        val serverName = bodyOrThrow(api.server(roomId, timezone)).server
        // The server is either a plain host label or a wss:// URI
        if (!SAFE_LABEL.matches(serverName)) {
            val url = try { URI(serverName) } catch (_: Exception) { throw LocalRoomsProtocolException() }
            val host = url.host
            val port = url.port
            // A port of -1 means the URI has no explicit port and is accepted; user info, a
            // fragment or a non-wss scheme rejects the name.
            if (url.scheme != "wss" || host.isNullOrBlank() ||
                url.rawUserInfo != null || url.rawFragment != null ||
                (port != -1 && port !in 1..65535)
            ) throw LocalRoomsProtocolException()
        }
        val credentials = bodyOrThrow(api.credentials()).iceServers
        // The entry cap applies before expansion, so at most 16 × 16 = 256 ICE servers can result.
        if (credentials.size > MAX_ICE_SERVERS) throw LocalRoomsProtocolException()
        // Each URL of an entry becomes its own ICE server; TURN URLs need a username and credential
        val iceServers = credentials.flatMap { server ->
            val urls = when (val value = server.urls) {
                is JsonPrimitive -> listOf(value)
                is JsonArray -> value.toList()
                else -> throw LocalRoomsProtocolException()
            }
            // An empty array is rejected just like an oversized one.
            if (urls.isEmpty() || urls.size > MAX_URLS_PER_SERVER) throw LocalRoomsProtocolException()
            urls.map { url ->
                val text = (url as? JsonPrimitive)?.takeIf { it.isString }?.content ?: throw LocalRoomsProtocolException()
                // For example "turn:host:3478?transport=udp" passes, while a path, an "@", or any
                // other query is refused.
                if (!STUN_TURN_URL.matches(text)) throw LocalRoomsProtocolException()
                val authority = text.substringAfter(':').substringBefore('?')
                val uri = try { URI("https://$authority") } catch (_: Exception) { throw LocalRoomsProtocolException() }
                if (uri.host.isNullOrBlank() || (uri.port != -1 && uri.port !in 1..65535)) throw LocalRoomsProtocolException()
                val isTurn = text.startsWith("turn:") || text.startsWith("turns:")
                if (isTurn && (server.username.isNullOrBlank() || server.credential.isNullOrBlank())) {
                    throw LocalRoomsProtocolException()
                }
                // For stun entries the username and credential are dropped, even when the server
                // sent them.
                LocalIceServer(text, server.username.takeIf { isTurn }, server.credential.takeIf { isTurn })
            }
        }
        // The server name is returned as received, either the bare label or the full wss URI.
        return LocalCallSettings(server = serverName, iceServers = iceServers)
    }

    suspend fun publishMedia(roomId: String, callId: String, audio: Boolean, video: Boolean) {
        require(SAFE_SEGMENT.matches(roomId)) { "Invalid room ID" }
        require(SAFE_TOKEN.matches(callId)) { "Invalid call ID" }
        val request = LocalCallMediaRequest(callId, audio, video)
        val response = bodyOrThrow(api.publishMedia(roomId, request))
        // The reply must echo the call, room and both media flags; any mismatch counts as a
        // protocol error.
        if (!response.success || response.callId != callId || response.roomId != roomId ||
            response.isAudioOn != audio || response.isVideoOn != video
        ) {
            throw LocalRoomsProtocolException()
        }
    }

    suspend fun leave(roomId: String, callId: String) {
        require(SAFE_SEGMENT.matches(roomId)) { "Invalid room ID" }
        require(SAFE_TOKEN.matches(callId)) { "Invalid call ID" }
        if (!bodyOrThrow(api.leave(roomId, callId)).success) throw LocalRoomsProtocolException()
    }

    suspend fun shareScreen(roomId: String, callId: String, audio: Boolean) {
        require(SAFE_SEGMENT.matches(roomId)) { "Invalid room ID" }
        require(SAFE_TOKEN.matches(callId)) { "Invalid call ID" }
        val request = LocalScreenshareRequest(callId, audio)
        val response = bodyOrThrow(api.shareScreen(roomId, request))
        if (!response.success || response.callId != callId || response.roomId != roomId || response.isAudioOn != audio) {
            throw LocalRoomsProtocolException()
        }
    }

    suspend fun stopScreenshare(roomId: String, callId: String) {
        require(SAFE_SEGMENT.matches(roomId)) { "Invalid room ID" }
        require(SAFE_TOKEN.matches(callId)) { "Invalid call ID" }
        if (!bodyOrThrow(api.stopScreenshare(roomId, callId)).success) throw LocalRoomsProtocolException()
    }

    /**
     * Shared by every request; callers see either a body or one of the two exception types.
     */
    private fun <T> bodyOrThrow(response: Response<T>): T {
        if (!response.isSuccessful) {
            // The unread error body is closed so its connection is released before throwing.
            response.errorBody()?.close()
            throw LocalRoomsHttpException(response.code())
        }
        return response.body() ?: throw LocalRoomsProtocolException()
    }

    private companion object {
        const val MAX_ICE_SERVERS = 16
        const val MAX_URLS_PER_SERVER = 16
        val SAFE_SEGMENT = Regex("[A-Za-z0-9_-]{1,128}")
        /**
         * Call IDs need at least 16 characters, while room IDs may be a single character.
         */
        val SAFE_TOKEN = Regex("[A-Za-z0-9_-]{16,128}")
        /**
         * Matches one DNS-style label: an alphanumeric start and at most 63 characters in total,
         * with no dots.
         */
        val SAFE_LABEL = Regex("[A-Za-z0-9][A-Za-z0-9-]{0,62}")
        val STUN_TURN_URL = Regex("(?:stun|stuns|turn|turns):[^\\s/?#@]+(?:\\?transport=(?:udp|tcp))?")
    }
}
