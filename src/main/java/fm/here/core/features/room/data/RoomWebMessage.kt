/*
 * Core model of the messages a room exchanges with its web side about a single media player board
 * element; each case is a plain value, and the sibling extension file converts them to and from
 * the API layer and JSON.
 */
package fm.here.core.features.room.data

import fm.here.base.data.UserId
import fm.here.core.data.BoardElementId
import fm.here.core.features.board.data.BoardElement
import fm.here.core.features.board.data.RoomMediaPlayerUpdatableData
import kotlin.time.Duration

/**
 * Sealed, so the when expressions in toApi and toCore must cover every case, and adding a case
 * breaks both until they are extended.
 */
internal sealed interface RoomWebMessage {
    data object Ready: RoomWebMessage

    data object Unknown: RoomWebMessage

    data class SetVolumeMessage(
        val volume: Float,
    ): RoomWebMessage

    data class InitialDelivery(
        val videoDuration: Duration,
        val isLive: Boolean,
    ): RoomWebMessage

    data class Init(
        val userId: UserId,
        val element: BoardElement.MediaPlayer,
    ): RoomWebMessage

    data class UpdateData(
        val data: RoomMediaPlayerUpdatableData,
        val elementId: BoardElementId,
    ): RoomWebMessage

    data class DataUpdated(
        val userId: UserId,
        val element: BoardElement.MediaPlayer,
    ): RoomWebMessage
}
