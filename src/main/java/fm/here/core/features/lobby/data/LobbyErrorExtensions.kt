/*
 * Turns any Throwable into a LobbyError. The three LobbyException kinds keep the user from the
 * exception and ignore the arguments; anything else falls back to the caller's values.
 */
package fm.here.core.features.lobby.data

import fm.here.api.features.lobby.data.LobbyException
import fm.here.base.data.UserId
import fm.here.core.data.BoardId
import fm.here.core.data.toCore

fun Throwable.toLobbyError(userId: UserId, roomId: BoardId?): LobbyError {
    return when (this) {
        is LobbyException.DoesNotExistException -> {
            LobbyError.DoesNotExist(userId = this.userId)
        }
        is LobbyException.NoPermissionException -> {
            LobbyError.NoPermission(userId = this.userId)
        }
        is LobbyException.UnexpectedException -> {
            // The exception's room id is converted to the core BoardId type, and a null id stays
            // null.
            LobbyError.Unexpected(userId = this.userId, roomId = this.roomId?.toCore())
        }
        else -> {
            // Any other failure is reported as unexpected for the requested user and room.
            LobbyError.Unexpected(userId = userId, roomId = roomId)
        }
    }
}
