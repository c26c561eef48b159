/*
 * Suspending local-call operations, each wrapped in Result; prepare yields LocalCallSettings for a
 * room, while the others act on a room and call id pair.
 */
package fm.here.api.features.room.service

interface LocalCallService {
    suspend fun prepare(roomId: String): Result<LocalCallSettings>
    suspend fun publishMedia(roomId: String, callId: String, audio: Boolean, video: Boolean): Result<Unit>
    suspend fun shareScreen(roomId: String, callId: String, audio: Boolean): Result<Unit>
    suspend fun stopScreenshare(roomId: String, callId: String): Result<Unit>
    suspend fun leave(roomId: String, callId: String): Result<Unit>
}
