/*
 * Tests LocalSocialClient, built for user id me with the API base URL, over a proxy LocalSocialApi
 * that records each call's last argument in sent. These client methods throw rather than return
 * Result, so failure wraps them in runCatching. The tests cover friend lists, chat lists and
 * message pages, and check that send, toggleReaction and requestFriend reject bad input before any
 * request.
 */
package fm.here.api

import fm.here.api.features.social.service.LocalChatsResponse
import fm.here.api.features.social.service.LocalFriendsResponse
import fm.here.api.features.social.service.LocalMessagesResponse
import fm.here.api.features.social.service.LocalSendRequest
import fm.here.api.features.social.service.LocalSocialApi
import fm.here.api.features.social.service.LocalSocialClient
import fm.here.api.features.social.service.LocalSocialProtocolException
import fm.here.api.features.social.service.LocalSuccessResponse
import kotlinx.coroutines.runBlocking
import okhttp3.HttpUrl.Companion.toHttpUrl
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import retrofit2.Response

class LocalSocialClientTest {
    private val sent = mutableListOf<Any?>()

    private fun client(reply: (String) -> Response<*>) = LocalSocialClient(
        fakeApi<LocalSocialApi> { method, args -> sent += args.lastOrNull(); reply(method) },
        "me",
        "https://service.example/api/".toHttpUrl(),
    )

    /**
     * Returns whatever block threw, or null when it finished.
     */
    private inline fun failure(block: () -> Unit) = runCatching(block).exceptionOrNull()

    /**
     * A UUID-shaped id, used as the chat id and, in the send test, as the message id.
     */
    private val chatId = "0b6f3c2e-8f4d-4a57-9d6e-5f1a2b3c4d5e"

    @Test
    fun friendListsMayNotNameTheUserOrBadIds() = runBlocking {
        val friends = client {
            ok<LocalFriendsResponse>(
                """{"success":true,"friends":[{"id":"u1","name":"  Ann ","avatar":"/storage/users/u1/a.jpg","online":true}],
                "incoming":[{"id":"u2","username":"bo"}],"outgoing":[],"hasMore":true}""",
            )
        }.friends()
        val ann = friends.friends.single()
        // The name is trimmed, and the /storage avatar resolves under the API.
        assertEquals(listOf("Ann", "https://service.example/api/storage/users/u1/a.jpg", "true"), listOf(ann.person.name, ann.person.avatarUrl, "${ann.online}"))
        // With no name given, the username supplies it.
        assertEquals("bo", friends.incoming.single().name)
        assertTrue(friends.hasMore)
        // A friend whose id is the user's own id me, or an id with a space, fails the whole reply.
        listOf("""[{"id":"me"}]""", """[{"id":"u 1"}]""").forEach { people ->
            assertTrue(failure { runBlocking { client { ok<LocalFriendsResponse>("""{"success":true,"friends":$people,"incoming":[],"outgoing":[]}""") }.friends() } } is LocalSocialProtocolException)
        }
    }

    @Test
    fun chatListDropsUnknownKindsAndRejectsBadChats() = runBlocking {
        val chats = client {
            ok<LocalChatsResponse>(
                """{"success":true,"chats":[{"id":"c1","kind":"dm","friend":{"id":"u1"},"unreadCount":-3},
                {"id":"c2","kind":"group","members":[{"id":"u1"},{"id":"u1"},{"id":"u2"}],"memberCount":1},{"id":"c3","kind":"channel"}]}""",
            )
        }.chats()
        // The channel kind is dropped instead of failing the list.
        assertEquals(listOf("c1", "c2"), chats.map { it.id })
        // The unread count of -3 comes back as 0.
        assertEquals(0, chats[0].unreadCount)
        assertTrue(chats[1].isGroup)
        // memberCount 1 comes back as 3, the number of member entries listed, counting u1 twice.
        assertEquals(3, chats[1].memberCount)
        // Rejected: a DM with the user themself, a DM with no friend, and two chats sharing one
        // id.
        listOf(
            """[{"id":"c1","kind":"dm","friend":{"id":"me"}}]""",
            """[{"id":"c1","kind":"dm"}]""",
            """[{"id":"c1","kind":"dm","friend":{"id":"u1"}},{"id":"c1","kind":"dm","friend":{"id":"u2"}}]""",
        ).forEach { list ->
            assertTrue(failure { runBlocking { client { ok<LocalChatsResponse>("""{"success":true,"chats":$list}""") }.chats() } } is LocalSocialProtocolException)
        }
    }

    @Test
    fun messageRepliesAreCheckedAndReactionsCleaned() = runBlocking {
        // Builds a messages reply for chat with one message per comma-separated quoted id. Each
        // message has three reactions: emoji with image and position, a /storage image, and an
        // /avatars image.
        fun page(chat: String = chatId, ids: String = "\"m1\"") = client {
            ok<LocalMessagesResponse>(
                """{"success":true,"chatId":"$chat","messages":[${ids.split(',').joinToString(",") { id ->
                    """{"id":$id,"senderId":"u1","text":"hi","reactions":[
                    {"creator":"u2","reaction":"👍","customReaction":"/storage/r.png","position":{"x":2.5,"y":-1,"scale":9}},
                    {"creator":"u3","customReaction":"/storage/r.png"},{"creator":"u4","customReaction":"/avatars/r.png"}]}"""
                }}]}""",
            )
        }
        val message = page().message(chatId, "m1").messages.single()
        val (emoji, custom) = message.reactions
        // The emoji reaction loses its image. Its position comes back with x 2.5 as 1, y -1 as 0
        // and scale 9 as 4.
        assertEquals(listOf<Any?>("👍", null, 1f, 0f, 4f), listOf(emoji.emoji, emoji.customReaction, emoji.position?.x, emoji.position?.y, emoji.position?.scale))
        assertEquals("https://service.example/api/storage/r.png", custom.imageUrl)
        // The /avatars reaction is dropped, leaving two.
        assertEquals(2, message.reactions.size)
        // Asking for m1 fails when the reply holds an extra message or only a different one.
        assertTrue(failure { runBlocking { page(ids = "\"m1\",\"m2\"").message(chatId, "m1") } } is LocalSocialProtocolException)
        assertTrue(failure { runBlocking { page(ids = "\"m2\"").message(chatId, "m1") } } is LocalSocialProtocolException)
        // A page answering for another chat id fails.
        assertTrue(failure { runBlocking { page(chat = "other").messages(chatId, null) } } is LocalSocialProtocolException)
    }

    @Test
    fun sendingNeedsAUuidMessageIdAndText() = runBlocking {
        val social = client { ok<LocalSuccessResponse>("""{"success":true}""") }
        // The UUID chatId serves as the message id; the text is trimmed, the type set to text, and
        // no reply id is sent.
        social.send(chatId, "  hello ", chatId)
        val request = sent.single() as LocalSendRequest
        assertEquals("hello" to "text", request.message to request.type)
        assertNull(request.repliedMessageId)
        // A non-UUID message id, blank text, a reaction with both emoji and image, and a friend
        // request to the user's own id are all refused.
        assertTrue(failure { runBlocking { social.send(chatId, "hello", "m1") } } is IllegalArgumentException)
        assertTrue(failure { runBlocking { social.send(chatId, " ", chatId) } } is IllegalArgumentException)
        assertTrue(failure { runBlocking { social.toggleReaction("m1", "👍", "/storage/r.png") } } is IllegalArgumentException)
        assertTrue(failure { runBlocking { social.requestFriend("me") } } is IllegalArgumentException)
        // Only the first send reached the API.
        assertEquals(1, sent.size)
    }
}
