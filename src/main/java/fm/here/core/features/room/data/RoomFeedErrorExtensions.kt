/*
 * Maps a failure to a RoomFeedError. Known room-feed exceptions keep their own converted room id,
 * and any other throwable becomes Unexpected with the given roomId.
 */
package fm.here.core.features.room.data

import fm.here.api.features.room.data.RoomFeedException
import fm.here.core.data.BoardId
import fm.here.core.data.toCore

fun Throwable.toRoomFeedError(
    roomId: BoardId,
): RoomFeedError = when (this) {
    is RoomFeedException.DoesNotExistException -> RoomFeedError.DoesNotExist(this.roomId.toCore())
    is RoomFeedException.NoPermissionException -> RoomFeedError.NoPermission(this.roomId.toCore())
    is RoomFeedException.UnexpectedException -> RoomFeedError.Unexpected(this.roomId.toCore())
    else -> RoomFeedError.Unexpected(roomId)
}
