/*
 * Request body naming a room and a user for a notification. It sends roomId under the key boardId
 * and userId under uid, each through its own custom serializer.
 */
package fm.here.api.features.room.data

import fm.here.api.data.BoardId
import fm.here.api.serializer.BoardIdSerializer
import fm.here.api.serializer.UserIdSerializer
import fm.here.base.data.UserId
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class SetNotificationRequest(
    @SerialName("boardId")
    @Serializable(with = BoardIdSerializer::class)
    val roomId: BoardId,
    @SerialName("uid")
    @Serializable(with = UserIdSerializer::class)
    val userId: UserId
)
