/*
 * Maps any Throwable to a RoomMemberError. Known RoomMemberException subtypes keep the room id
 * they carry, converted with toCore. Any other throwable becomes Unexpected and uses the roomId
 * and userId passed in by the caller.
 */
package fm.here.core.features.room.data

import fm.here.api.features.room.data.RoomMemberException
import fm.here.base.data.UserId
import fm.here.core.data.BoardId
import fm.here.core.data.toCore

public fun Throwable.toRoomMemberError(roomId: BoardId, userId: UserId?): RoomMemberError {
    return when (this) {
        is RoomMemberException.DoesNotExistException -> RoomMemberError.DoesNotExist(this.roomId.toCore())
        is RoomMemberException.NoPermissionException -> RoomMemberError.NoPermission(this.roomId.toCore())
        is RoomMemberException.UnexpectedException -> RoomMemberError.Unexpected(this.roomId.toCore(), this.userId)
        else -> RoomMemberError.Unexpected(roomId, userId)
    }
}
