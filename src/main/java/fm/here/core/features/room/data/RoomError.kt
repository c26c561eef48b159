/*
 * Failures for a room, and every case carries the ID of the room concerned.
 */
package fm.here.core.features.room.data

import fm.here.core.data.BoardId

sealed class RoomError {
    abstract val roomId: BoardId

    data class DoesNotExist(override val roomId: BoardId) : RoomError()
    data class NoPermission(override val roomId: BoardId) : RoomError()
    data class Unexpected(override val roomId: BoardId) : RoomError()
}
