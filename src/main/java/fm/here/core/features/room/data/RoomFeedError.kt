/*
 * Classifies a failed room feed, and each case carries the id of the room it concerns.
 */
package fm.here.core.features.room.data

import fm.here.core.data.BoardId

sealed interface RoomFeedError {

    val roomId: BoardId

    data class DoesNotExist(override val roomId: BoardId) : RoomFeedError

    data class NoPermission(override val roomId: BoardId) : RoomFeedError

    data class Unexpected(override val roomId: BoardId) : RoomFeedError
}
