/*
 * Adapts a LocalRoomsClient to the LocalRoomsService interface, and every override except updates
 * goes through execute. Each such call opens a new connection from the shared transport, builds
 * the Retrofit API and a client from that connection, runs one client method, then closes the
 * connection. A failed client Result is unwrapped to an exception and wrapped again, so callers
 * only ever see Result values, while cancellation still propagates. No state is kept between calls
 * other than the transport.
 */
package fm.here.api.features.room.service

import fm.here.api.http.LocalAuthenticatedTransport
import java.util.concurrent.CancellationException
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.flow.Flow
import retrofit2.create

class LocalRoomsServiceImpl(private val transport: LocalAuthenticatedTransport) : LocalRoomsService {
    override suspend fun list() = execute { it.list() }

    override suspend fun activity(roomIds: List<String>) = execute { it.activity(roomIds) }

    override suspend fun enter(roomId: String) = execute { it.enter(roomId) }

    override suspend fun resolveLink(reference: String) = execute { it.resolveLink(reference) }

    override suspend fun create(title: String) = execute { it.create(title) }

    override suspend fun rename(roomId: String, title: String): Result<String> = execute { client -> client.rename(roomId, title) }

    override suspend fun snapshot(roomId: String) = execute { it.snapshot(roomId) }

    override suspend fun createNote(
        roomId: String,
        text: String,
    ) = execute { it.createNote(roomId, text) }

    override suspend fun saveNote(
        roomId: String,
        noteId: String,
        text: String,
        revision: String,
    ) = execute { it.saveNote(roomId, noteId, text, revision) }

    override suspend fun moveElement(
        roomId: String,
        elementId: String,
        x: Double,
        y: Double,
        width: Double,
        height: Double,
        rotation: Double,
    ) = execute { it.moveElement(roomId, elementId, x, y, width, height, rotation) }

    override suspend fun mirrorElement(
        roomId: String,
        elementId: String,
        mirrored: Boolean,
    ) = execute { it.mirrorElement(roomId, elementId, mirrored) }

    override suspend fun orderElement(
        roomId: String,
        elementId: String,
        front: Boolean,
    ) = execute { it.orderElement(roomId, elementId, front) }

    override suspend fun addPhoto(
        roomId: String,
        photo: LocalBoardPhoto,
    ) = execute { it.addPhoto(roomId, photo) }

    override suspend fun addGif(
        roomId: String,
        gif: LocalGif,
        sticker: Boolean,
    ) = execute { it.addGif(roomId, gif, sticker) }

    override suspend fun gifs(
        query: String,
        sticker: Boolean,
        offset: Int,
    ) = execute { it.gifs(query, sticker, offset) }

    override suspend fun deleteElement(
        roomId: String,
        elementId: String,
    ) = execute { it.deleteElement(roomId, elementId) }

    override suspend fun sendMessage(
        roomId: String,
        text: String,
    ) = execute { it.sendMessage(roomId, text) }

    override suspend fun toggleReaction(
        roomId: String,
        messageId: String,
        emoji: String?,
        customReaction: String?,
    ) = execute { it.toggleReaction(roomId, messageId, emoji, customReaction) }

    /**
     * Unlike the other operations, this does not open a connection through execute, so the flow's
     * lifetime is managed by the transport rather than by the use block below.
     */
    override fun updates(roomId: String): Flow<LocalRoomUpdate> = transport.roomUpdates(roomId)

    // Runs the block on a freshly opened connection and checks the connection is still active afterwards.
    // Cancellation is rethrown; any other exception becomes a failed Result.
    private suspend fun <T> execute(block: suspend (LocalRoomsClient) -> Result<T>): Result<T> =
        try {
            // The client's Result was unwrapped inside the scope, so the plain value is wrapped
            // again here only after every step has succeeded.
            Result.success(
                coroutineScope {
                    // use closes the connection whether the block returns normally or throws from
                    // the client call or from requireActive.
                    transport.open(this).use { connection ->
                        val api = connection.retrofit.create<LocalRoomsApi>()
                        // getOrThrow turns a failed client Result into an exception, so
                        // Result.failure(e) from the client is thrown here and caught below,
                        // ending up as Result.failure(e) again.
                        block(LocalRoomsClient(api, connection.retrofit.baseUrl())).getOrThrow().also {
                            // If this throws, the value the client already returned is discarded
                            // and the caller receives a failure.
                            connection.requireActive()
                        }
                    }
                }
            )
        } catch (e: CancellationException) {
            // CancellationException is an Exception, so without this rethrow the catch below would
            // swallow cancellation and report it as an ordinary failed Result.
            throw e
        } catch (e: Exception) {
            Result.failure(e)
        }
}
