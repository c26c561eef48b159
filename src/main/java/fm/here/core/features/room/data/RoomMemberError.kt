/*
 * A sealed set of failures for room-member operations, each tied to the room's BoardId; only
 * Unexpected also records the user involved, and that user may be null.
 */
package fm.here.core.features.room.data

import fm.here.base.data.UserId
import fm.here.core.data.BoardId

public sealed class RoomMemberError {
    public abstract val roomId: BoardId
    public data class NoPermission(override val roomId: BoardId) : RoomMemberError()
    public data class DoesNotExist(override val roomId: BoardId) : RoomMemberError()
    public data class Unexpected(override val roomId: BoardId, public val userId: UserId?) : RoomMemberError()
}
