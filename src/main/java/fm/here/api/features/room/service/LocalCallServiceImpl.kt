/*
 * Runs room-call operations, each over its own authenticated connection, and reports the outcome
 * as a Result. Every public method hands a block to request, which opens a connection from the
 * transport inside a coroutine scope and closes it when the block ends. Any non-cancellation
 * exception becomes a failure. prepare fetches a room snapshot before preparing the call, then
 * checks that the connection is still active and the uid is well formed.
 */
package fm.here.api.features.room.service

import fm.here.api.http.LocalAuthenticatedConnection
import fm.here.api.http.LocalAuthenticatedTransport
import java.util.concurrent.CancellationException
import kotlinx.coroutines.coroutineScope

class LocalCallServiceImpl(private val transport: LocalAuthenticatedTransport) : LocalCallService {
    override suspend fun prepare(roomId: String): Result<LocalCallSettings> = request { connection ->
        val rooms = LocalRoomsClient(connection.retrofit.create(LocalRoomsApi::class.java))
        // The snapshot value is discarded; getOrThrow turns a failed snapshot into an exception,
        // so prepare fails before the call is prepared.
        rooms.snapshot(roomId).getOrThrow()
        val call = LocalCallClient(connection.retrofit.create(LocalCallApi::class.java))
        val prepared = call.prepare(roomId)
        connection.requireActive()
        // For example, a uid of "user-42" passes, while an empty uid or one of 129 characters
        // gives a protocol exception.
        if (!ID.matches(connection.uid)) throw LocalRoomsProtocolException()
        LocalCallSettings(prepared.server, prepared.iceServers, connection.uid)
    }

    override suspend fun publishMedia(roomId: String, callId: String, audio: Boolean, video: Boolean): Result<Unit> =
        request { LocalCallClient(it.retrofit.create(LocalCallApi::class.java)).publishMedia(roomId, callId, audio, video) }

    override suspend fun leave(roomId: String, callId: String): Result<Unit> =
        request { LocalCallClient(it.retrofit.create(LocalCallApi::class.java)).leave(roomId, callId) }

    override suspend fun shareScreen(roomId: String, callId: String, audio: Boolean): Result<Unit> =
        request { LocalCallClient(it.retrofit.create(LocalCallApi::class.java)).shareScreen(roomId, callId, audio) }

    override suspend fun stopScreenshare(roomId: String, callId: String): Result<Unit> =
        request { LocalCallClient(it.retrofit.create(LocalCallApi::class.java)).stopScreenshare(roomId, callId) }

    private suspend fun <T> request(block: suspend (LocalAuthenticatedConnection) -> T): Result<T> = try {
        // The block gets the connection, and use closes it even when the block throws.
        Result.success(coroutineScope { transport.open(this).use { block(it) } })
    } catch (exception: CancellationException) {
        // Cancellation is rethrown so it propagates instead of becoming a failed Result.
        throw exception
    } catch (exception: Exception) {
        Result.failure(exception)
    }

    private companion object {
        /**
         * Inside this class, this ID shadows the top-level ID and has the same pattern.
         */
        val ID = Regex("[A-Za-z0-9_-]{1,128}")
    }
}

/** Account ids: 1 to 128 letters, digits, underscores or hyphens. */
internal val ID = Regex("[A-Za-z0-9_-]{1,128}")
