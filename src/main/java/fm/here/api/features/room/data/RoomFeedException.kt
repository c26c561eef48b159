/*
 * Mirrors RoomException as a separate sealed hierarchy for feed failures, so a catch of
 * RoomException does not catch these.
 */
package fm.here.api.features.room.data

import fm.here.api.data.BoardId

/**
 * Subclasses differ only in message and cause; roomId is always kept.
 */
sealed class RoomFeedException(
    val roomId: BoardId,
    message: String,
    cause: Throwable?,
) : Exception(message, cause) {
    /**
     * Cause is always null here, so the underlying Firestore error is lost.
     */
    class DoesNotExistException(roomId: BoardId) : RoomFeedException(
        roomId = roomId,
        message = "Room $roomId does not exist.",
        cause = null,
    )
    class NoPermissionException(roomId: BoardId, cause: Throwable) : RoomFeedException(
        roomId = roomId,
        message = "No permission for $roomId.",
        cause = cause,
    )
    class UnexpectedException(roomId: BoardId, message: String, cause: Throwable?) : RoomFeedException(
        roomId = roomId,
        message = message,
        cause = cause,
    )
}
