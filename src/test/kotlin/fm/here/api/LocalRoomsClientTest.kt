package fm.here.api

import fm.here.api.features.room.service.LocalRoomLinkResponse
import fm.here.api.features.room.service.LocalRoomMessageRequest
import fm.here.api.features.room.service.LocalRoomMessageResponse
import fm.here.api.features.room.service.LocalRoomsActivityResponse
import fm.here.api.features.room.service.LocalRoomsApi
import fm.here.api.features.room.service.LocalRoomsClient
import fm.here.api.features.room.service.LocalRoomsHttpException
import fm.here.api.features.room.service.LocalRoomsProtocolException
import fm.here.api.features.room.service.LocalRoomsResponse
import fm.here.api.features.room.service.LocalRoomSnapshotResponse
import fm.here.api.features.room.service.boardSize
import kotlinx.coroutines.runBlocking
import okhttp3.HttpUrl.Companion.toHttpUrl
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import retrofit2.Response

class LocalRoomsClientTest {
    private val sent = mutableListOf<Pair<String, List<Any?>>>()

    /**
     * The reply is chosen by method name alone, and the arguments are only recorded.
     */
    private fun client(reply: (String) -> Response<*>) =
        LocalRoomsClient(fakeApi<LocalRoomsApi> { method, args -> sent += method to args; reply(method) }, "https://service.example/api/".toHttpUrl())

    /**
     * Lets failure checks read as .error() on a Result.
     */
    private fun <T> Result<T>.error() = exceptionOrNull()

    @Test
    fun roomListResolvesBackgroundsAndRejectsBadIds() = runBlocking {
        val rooms = client {
            ok<LocalRoomsResponse>(
                """{"success":true,"boards":[{"id":"a","background":"42"},{"id":"b","background":"/storage/boards/b/bg.jpg"},
                {"id":"c","background":"007"},{"id":"d","background":"http://x.example/bg.jpg"},{"id":"e","background":7}]}""",
            )
        }.list().getOrThrow()
        // "42" and the number 7 become /images/bg/N.jpg at the origin, and the /storage path
        // resolves under the API. "007" and the http URL both yield null.
        assertEquals(
            listOf(
                "https://service.example/images/bg/42.jpg",
                "https://service.example/api/storage/boards/b/bg.jpg",
                null,
                null,
                "https://service.example/images/bg/7.jpg",
            ),
            rooms.map { it.backgroundUrl },
        )
        // A repeated id or an id with a space fails the whole list, not just that entry.
        listOf("""[{"id":"a"},{"id":"a"}]""", """[{"id":"a b"}]""").forEach { boards ->
            assertTrue(client { ok<LocalRoomsResponse>("""{"success":true,"boards":$boards}""") }.list().error() is LocalRoomsProtocolException)
        }
        // A 503 status comes back as LocalRoomsHttpException carrying 503.
        assertTrue((client { status<Any>(503) }.list().error() as LocalRoomsHttpException).statusCode == 503)
    }

    @Test
    fun activityAndLinksAnswerOnlyWhatWasAsked() = runBlocking {
        val activity = """{"success":true,"rooms":[{"id":"a","presentIds":["u1"],"callCount":1}]}"""
        // A reply covering only a is accepted when a and b were asked for. The same reply fails
        // when only b was asked for, since it names a room not requested.
        assertEquals(1, client { ok<LocalRoomsActivityResponse>(activity) }.activity(listOf("a", "b")).getOrThrow().single().callCount)
        assertTrue(client { ok<LocalRoomsActivityResponse>(activity) }.activity(listOf("b")).error() is LocalRoomsProtocolException)
        // Zero ids and 31 ids both throw IllegalArgumentException, not the IllegalStateException
        // the reply lambda would raise.
        assertTrue(client { error("no request") }.activity(emptyList()).error() is IllegalArgumentException)
        assertTrue(client { error("no request") }.activity(List(31) { "r$it" }).error() is IllegalArgumentException)
        // A negative callCount makes the reply invalid.
        assertTrue(
            client { ok<LocalRoomsActivityResponse>("""{"success":true,"rooms":[{"id":"a","callCount":-1}]}""") }
                .activity(listOf("a")).error() is LocalRoomsProtocolException,
        )
        // A link reply without isMember reads as not a member.
        val link = client { ok<LocalRoomLinkResponse>("""{"success":true,"roomId":"a","title":"Den"}""") }.resolveLink("den~1").getOrThrow()
        assertEquals("a" to false, link.roomId to link.isMember)
        // A slash in the link token is refused.
        assertTrue(client { error("no request") }.resolveLink("den/1").error() is IllegalArgumentException)
    }

    @Test
    fun snapshotKeepsOnlyUsableElementsAndReactions() = runBlocking {
        // Builds a snapshot reply for roomId with one member, one message carrying three
        // reactions, and the given element. The client always asks for room a, so any other roomId
        // mismatches.
        suspend fun snapshot(roomId: String = "a", element: String = """{"id":"n1","type":"TextElement","text":"hi","canEdit":true,"revision":"${"a".repeat(64)}"}""") =
            client {
                ok<LocalRoomSnapshotResponse>(
                    """{"success":true,"room":{"id":"$roomId"},"members":[{"id":"u1","avatarUrl":"/avatars/u1.png"}],
                    "messages":[{"id":"m1","creatorId":"u1","reactions":[{"creator":"u2","reaction":"👍","customReaction":"/storage/r.png"},
                    {"creator":"u3","customReaction":"/storage/r.png"},{"creator":"u4","customReaction":"http://x.example/r.png"}]}],
                    "elements":[$element],"hasMore":{"members":false,"messages":false,"elements":false}}""",
                )
            }.snapshot("a")
        val room = snapshot().getOrThrow()
        // An avatar path outside /storage resolves against the origin.
        assertEquals("https://service.example/avatars/u1.png", room.members.single().avatarUrl)
        val reactions = room.messages.single().reactions
        // An emoji reaction keeps its emoji and loses its image. The /storage image resolves under
        // the API, and the reaction with an http image is dropped, leaving two.
        assertEquals(listOf("👍" to null, null to "https://service.example/api/storage/r.png"), reactions.map { it.reaction to it.imageUrl })
        assertTrue(snapshot(roomId = "b").error() is LocalRoomsProtocolException)
        // An editable element must be a whole TextElement with a revision.
        assertTrue(snapshot(element = """{"id":"n1","type":"TextElement","text":"hi","canEdit":true}""").error() is LocalRoomsProtocolException)
        // An editable ImageElement fails even though it has a 64-character revision.
        assertTrue(snapshot(element = """{"id":"n1","type":"ImageElement","canEdit":true,"revision":"${"a".repeat(64)}"}""").error() is LocalRoomsProtocolException)
    }

    @Test
    fun messagesAndReactionsAreCheckedBeforeSending() = runBlocking {
        val rooms = client { ok<LocalRoomMessageResponse>("""{"success":true,"id":"m1"}""") }
        rooms.sendMessage("a", "  hello  ").getOrThrow()
        // The text is trimmed before sending, and sent.single() shows this was the one request
        // made.
        assertEquals("hello", (sent.single().second[1] as LocalRoomMessageRequest).text)
        // Blank text and 8001 characters are refused.
        assertTrue(rooms.sendMessage("a", "   ").error() is IllegalArgumentException)
        assertTrue(rooms.sendMessage("a", "x".repeat(8001)).error() is IllegalArgumentException)
        // A reaction with both an emoji and an image is refused, and so is one with an http image.
        assertTrue(rooms.toggleReaction("a", "m1", "👍", "/storage/r.png").error() is IllegalArgumentException)
        assertTrue(rooms.toggleReaction("a", "m1", null, "http://x.example/r.png").error() is IllegalArgumentException)
        // Only the first sendMessage reached the API, because every refused call stopped before
        // it.
        assertEquals(1, sent.size)
        // 1000×500 scales to 350 wide and keeps its 2:1 ratio, and keepSmall leaves 100×50 alone.
        // 10000×10 would be 0.35 high and is raised to 20, and a zero width throws.
        assertEquals(350.0 to 175.0, boardSize(1000.0, 500.0))
        assertEquals(100.0 to 50.0, boardSize(100.0, 50.0, keepSmall = true))
        assertEquals(350.0 to 20.0, boardSize(10000.0, 10.0))
        assertNull(runCatching { boardSize(0.0, 1.0) }.getOrNull())
    }
}
