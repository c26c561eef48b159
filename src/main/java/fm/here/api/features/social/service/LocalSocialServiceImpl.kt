/*
 * Wraps each request-style social operation (friends, search, chats, messages, reactions, groups)
 * in one helper that opens an authenticated transport connection, builds a client from it and
 * returns the outcome as a Result. Each such call opens and closes its own connection. The three
 * update streams skip that helper and come straight from the transport. Cancellation is rethrown;
 * other exceptions become failed Results.
 */
package fm.here.api.features.social.service

import fm.here.api.features.room.service.LocalBoardPhoto
import fm.here.api.features.room.service.LocalGif
import fm.here.api.http.LocalAuthenticatedTransport
import java.util.concurrent.CancellationException
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.flow.Flow

internal class LocalSocialServiceImpl(
    private val transport: LocalAuthenticatedTransport,
) : LocalSocialService {
    override suspend fun friends(): Result<LocalFriends> =
        execute { it.friends() }

    override suspend fun search(query: String): Result<List<LocalPerson>> =
        execute { it.search(query) }

    override suspend fun requestFriend(userId: String): Result<Unit> =
        execute { it.requestFriend(userId) }

    override suspend fun answerRequest(requesterId: String, accept: Boolean): Result<Unit> =
        execute { it.answerRequest(requesterId, accept) }

    override suspend fun removeFriend(userId: String): Result<Unit> =
        execute { it.removeFriend(userId) }

    override suspend fun chats(): Result<List<LocalChatSummary>> =
        execute { it.chats() }

    override suspend fun messages(chatId: String, beforeMs: Long?): Result<LocalChatPage> =
        execute { it.messages(chatId, beforeMs) }

    override suspend fun message(chatId: String, messageId: String): Result<LocalChatPage> =
        execute { it.message(chatId, messageId) }

    override suspend fun send(
        chatId: String,
        text: String,
        messageId: String,
        replyToId: String?,
    ): Result<Unit> = execute { it.send(chatId, text, messageId, replyToId) }

    override suspend fun editMessage(
        chatId: String,
        messageId: String,
        text: String,
    ): Result<LocalMessageEdit> = execute { it.editMessage(chatId, messageId, text) }

    override suspend fun startChat(friendId: String, text: String): Result<String> =
        execute { it.startChat(friendId, text) }

    override suspend fun sendPhoto(
        chatId: String,
        photo: LocalBoardPhoto,
        messageId: String,
        replyToId: String?,
    ): Result<Unit> = execute { it.sendPhoto(chatId, photo, messageId, replyToId) }

    override suspend fun sendGif(
        chatId: String,
        gif: LocalGif,
        messageId: String,
        replyToId: String?,
    ): Result<Unit> = execute { it.sendGif(chatId, gif, messageId, replyToId) }

    override suspend fun toggleReaction(
        messageId: String,
        emoji: String?,
        customReaction: String?,
    ): Result<Unit> = execute { it.toggleReaction(messageId, emoji, customReaction) }

    override suspend fun markRead(chatId: String, lastMessageId: String): Result<Unit> =
        execute { it.markRead(chatId, lastMessageId) }

    /**
     * The update streams are returned as the transport provides them, with no per-call connection
     * and no Result wrapping, unlike the suspend operations.
     */
    override fun updates(chatId: String): Flow<LocalChatUpdate> =
        transport.chatUpdates(chatId)

    override fun listUpdates(): Flow<LocalChatUpdate> =
        transport.chatListUpdates()

    override fun friendUpdates(): Flow<LocalChatUpdate> =
        transport.friendUpdates()

    override suspend fun createGroup(name: String, memberIds: List<String>): Result<String> =
        execute { it.createGroup(name, memberIds) }

    override suspend fun renameGroup(groupId: String, name: String): Result<Unit> =
        execute { it.renameGroup(groupId, name) }

    override suspend fun addMembers(groupId: String, memberIds: List<String>): Result<Unit> =
        execute { it.addMembers(groupId, memberIds) }

    override suspend fun leaveGroup(groupId: String): Result<Unit> =
        execute { it.leaveGroup(groupId) }

    /**
     * Runs block against a client bound to a freshly opened connection and turns its outcome into
     * a Result, so callers never see thrown exceptions except cancellation.
     */
    private suspend fun <T> execute(
        block: suspend (LocalSocialClient) -> T,
    ): Result<T> = try {
        // The scope is passed to open, and coroutineScope waits for any children launched in it
        // before returning.
        coroutineScope {
            // use closes the connection once the block finishes, whether it returns or throws.
            transport.open(this).use { opened ->
                // The connection's user id must have the expected id format.
                if (!ID.matches(opened.uid)) throw LocalSocialProtocolException()
                // The API, uid and base URL all come from the same opened connection, so the
                // client matches that session.
                val client = LocalSocialClient(
                    api = opened.retrofit.create(LocalSocialApi::class.java),
                    uid = opened.uid,
                    apiBaseUrl = opened.retrofit.baseUrl(),
                )
                val result = block(client)
                // The result counts only if the connection is still active after the block. If
                // this check throws, the block's result is discarded and the exception becomes a
                // failure below.
                opened.requireActive()
                Result.success(result)
            }
        }
    } catch (cause: CancellationException) {
        // Rethrown so that cancelling the caller still stops it instead of being reported as an
        // ordinary failure.
        throw cause
    } catch (cause: Exception) {
        // Any other exception, such as the protocol exception thrown when the uid check fails, is
        // returned as a failure value.
        Result.failure(cause)
    }
}
