/*
 * Turns an API room exception into the matching core error, keeping its room ID.
 */
package fm.here.core.features.room.data

import fm.here.api.features.room.data.RoomException
import fm.here.core.data.toCore

fun RoomException.toRoomError(): RoomError {
    // With no else branch, a new exception subtype will not compile until it is mapped here.
    return when (this) {
        is RoomException.DoesNotExistException -> RoomError.DoesNotExist(roomId.toCore())
        is RoomException.NoPermissionException -> RoomError.NoPermission(roomId.toCore())
        is RoomException.UnexpectedException -> RoomError.Unexpected(roomId.toCore())
    }
}
