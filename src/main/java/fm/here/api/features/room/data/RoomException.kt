/*
 * Defines a closed set of room failures, each carrying the room's BoardId; toRoomException maps
 * Firestore errors onto these three cases.
 */
package fm.here.api.features.room.data

import fm.here.api.data.BoardId

sealed class RoomException(
    val roomId: BoardId,
    message: String,
    cause: Throwable?,
) : Exception(message, cause) {
    class DoesNotExistException(roomId: BoardId) : RoomException(
        roomId = roomId,
        message = "Room $roomId does not exist.",
        cause = null,
    )
    /**
     * Keeps the Firestore error as cause, whereas DoesNotExistException always has a null cause.
     */
    class NoPermissionException(roomId: BoardId, cause: Throwable) : RoomException(
        roomId = roomId,
        message = "No permission for $roomId.",
        cause = cause,
    )
    /**
     * The given message is used as is, with no room id added.
     */
    class UnexpectedException(roomId: BoardId, message: String, cause: Throwable?) : RoomException(
        roomId = roomId,
        message = message,
        cause = cause,
    )
}
