/*
 * Describes failures on one member of a room, carrying both the room and the user;
 * toRoomMemberException builds these from Firestore errors.
 */
package fm.here.api.features.room.data

import fm.here.api.data.BoardId
import fm.here.base.data.UserId

/**
 * userId is nullable, so a failure can be reported before the user is known.
 */
sealed class RoomMemberException(
    val roomId: BoardId,
    val userId: UserId?,
    message: String,
    cause: Throwable?,
) : Exception(message, cause) {
    /**
     * With a null userId the message reads "Room member null does not exist for" followed by the
     * room id.
     */
    class DoesNotExistException(roomId: BoardId, userId: UserId?) : RoomMemberException(
        roomId = roomId,
        userId = userId,
        message = "Room member ${userId?.toString() ?: "null"} does not exist for $roomId.",
        cause = null,
    )
    /**
     * Unlike DoesNotExistException, this message names only the room, not the user.
     */
    class NoPermissionException(roomId: BoardId, userId: UserId?, cause: Throwable) : RoomMemberException(
        roomId = roomId,
        userId = userId,
        message = "No permission for $roomId.",
        cause = cause,
    )
    class UnexpectedException(roomId: BoardId, userId: UserId?, message: String, cause: Throwable?) : RoomMemberException(
        roomId = roomId,
        userId = userId,
        message = message,
        cause = cause,
    )
}
