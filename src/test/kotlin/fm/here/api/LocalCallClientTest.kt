/*
 * Tests LocalCallClient against a proxy LocalCallApi. prepare joins the "server" reply and the
 * "credentials" reply into settings holding the server address and a flat list of ICE servers. It
 * accepts a wss URL or a bare name like media-1 as the server. It rejects https, user info in the
 * URL, TURN without credentials, http ICE URLs and entries with no URLs. publishMedia needs a
 * reply that echoes the room, the call id and both media flags.
 */
package fm.here.api

import fm.here.api.features.room.service.LocalCallApi
import fm.here.api.features.room.service.LocalCallClient
import fm.here.api.features.room.service.LocalCallMediaRequest
import fm.here.api.features.room.service.LocalCallMediaResponse
import fm.here.api.features.room.service.LocalIceResponse
import fm.here.api.features.room.service.LocalIceServer
import fm.here.api.features.room.service.LocalRoomsProtocolException
import fm.here.api.features.room.service.LocalVideoServerResponse
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test

class LocalCallClientTest {
    /**
     * Answers by Retrofit method name, and any other method fails the test through error.
     */
    private fun client(server: String, ice: String) = LocalCallClient(fakeApi<LocalCallApi> { method, _ ->
        when (method) {
            "server" -> ok<LocalVideoServerResponse>("""{"server":"$server"}""")
            "credentials" -> ok<LocalIceResponse>(ice)
            else -> error(method)
        }
    })

    /**
     * The first entry is STUN yet carries credentials, and the second lists two URLs under one
     * credential pair.
     */
    private val turn = """{"iceServers":[{"urls":"stun:stun.example:3478","username":"x","credential":"y"},
        {"urls":["turn:turn.example:3478?transport=udp","turns:turn.example"],"username":"u","credential":"c"}]}"""

    @Test
    fun prepareChecksServerAndIceServers() = runBlocking {
        val settings = client("wss://janus.service.example/janus", turn).prepare("room1")
        assertEquals("wss://janus.service.example/janus", settings.server)
        // Every URL is its own server; STUN entries drop the credentials they came with.
        assertEquals(
            listOf(
                LocalIceServer("stun:stun.example:3478", null, null),
                LocalIceServer("turn:turn.example:3478?transport=udp", "u", "c"),
                LocalIceServer("turns:turn.example", "u", "c"),
            ),
            settings.iceServers,
        )
        // The list holds turn and turns entries, and hasRelay is true.
        assertTrue(settings.hasRelay)
        // A bare name is accepted as the server, and an empty ICE list is allowed.
        assertEquals("media-1", client("media-1", """{"iceServers":[]}""").prepare("room1").server)
        // Rejected in order: an https scheme, user info in the URL, a TURN URL without
        // credentials, an http URL, and an entry whose urls list is empty.
        listOf(
            client("https://janus.service.example/janus", turn),
            client("wss://user@janus.service.example/janus", turn),
            client("media-1", """{"iceServers":[{"urls":"turn:turn.example"}]}"""),
            client("media-1", """{"iceServers":[{"urls":"http://turn.example"}]}"""),
            client("media-1", """{"iceServers":[{"urls":[]}]}"""),
        ).forEach { assertTrue(runCatching { it.prepare("room1") }.exceptionOrNull() is LocalRoomsProtocolException) }
    }

    @Test
    fun mediaRepliesMustEchoTheRequest() = runBlocking {
        // The echo copies the room id, call id and audio flag from the request, but always reports
        // video as off.
        val echo = LocalCallClient(fakeApi<LocalCallApi> { _, args ->
            val request = args[1] as LocalCallMediaRequest
            ok<LocalCallMediaResponse>("""{"success":true,"roomId":"${args[0]}","callId":"${request.callId}","isAudioOn":${request.isAudioOn},"isVideoOn":false}""")
        })
        echo.publishMedia("room1", "call-0123456789abcdef", audio = true, video = false)
        // With video asked on, the echoed isVideoOn false does not match, so the client throws.
        assertTrue(runCatching { echo.publishMedia("room1", "call-0123456789abcdef", audio = true, video = true) }.exceptionOrNull() is LocalRoomsProtocolException)
        // A short call id and a room id containing a slash each throw IllegalArgumentException.
        assertTrue(runCatching { echo.publishMedia("room1", "short", audio = true, video = false) }.exceptionOrNull() is IllegalArgumentException)
        assertTrue(runCatching { echo.publishMedia("room/1", "call-0123456789abcdef", audio = true, video = false) }.exceptionOrNull() is IllegalArgumentException)
    }
}
