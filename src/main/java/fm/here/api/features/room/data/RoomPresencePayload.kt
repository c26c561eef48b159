/*
 * Carries the room identifier for a presence message, written to and read from JSON as "boardId"
 * through BoardIdSerializer.
 */
package fm.here.api.features.room.data

import fm.here.api.data.BoardId
import fm.here.api.serializer.BoardIdSerializer

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class RoomPresencePayload(
    @Serializable(with = BoardIdSerializer::class)
    @SerialName("boardId")
    val roomId: BoardId,
)
