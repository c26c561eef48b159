/*
 * Adds a photo to a room, reporting preparation failures as a distinct failure result.
 */
package fm.here.core.features.lobby

import fm.here.api.features.room.service.LocalBoardPhoto
import java.util.concurrent.CancellationException

internal suspend fun RevivedRoomsManager.addPhoto(
    roomId: String,
    prepare: suspend () -> LocalBoardPhoto,
): Result<Unit> {
    val photo = try {
        prepare()
    } catch (error: CancellationException) {
        throw error
    } catch (error: Exception) {
        return Result.failure(UnreadablePhotoException(error))
    }
    return service.addPhoto(roomId, photo).map {
        Unit
    }
}
