/*
 * Decodes the reply to creating a room, reading the JSON "id" field into a BoardId through
 * BoardIdSerializer.
 */
package fm.here.api.features.room.data

import fm.here.api.data.BoardId
import fm.here.api.serializer.BoardIdSerializer
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class CreateRoomResponse(
    @Serializable(with = BoardIdSerializer::class)
    @SerialName("id")
    val roomId: BoardId
)
