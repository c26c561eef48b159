/*
 * Models lobby failures as a sealed hierarchy so callers can tell a missing room from denied
 * access and from any other error.
 */
package fm.here.api.features.lobby.data

import fm.here.api.data.BoardId
import fm.here.base.data.UserId

sealed class LobbyException(val roomId: BoardId?, message: String, cause: Throwable?) :
        Exception(message, cause) {
    /**
     * Each subclass sets whether the user is known, and only the unexpected case lets it be null.
     */
    abstract val userId: UserId?

    class DoesNotExistException(override val userId: UserId, roomId: BoardId?) :
            LobbyException(
                roomId,
                "Room $roomId summary does not exist for user $userId.",
                null
            )

    /**
     * Permission failures take no room id, so roomId is always null for them.
     */
    class NoPermissionException(override val userId: UserId, cause: Throwable) :
            LobbyException(null, "No permission for $userId.", cause)

    class UnexpectedException(
        override val userId: UserId?,
        roomId: BoardId?,
        message: String,
        cause: Throwable?
    ) : LobbyException(roomId, message, cause)
}
