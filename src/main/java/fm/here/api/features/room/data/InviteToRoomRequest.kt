/*
 * Serializable request that pairs a room with the users being invited to it.
 */
package fm.here.api.features.room.data

import fm.here.api.serializer.UserIdSerializer
import fm.here.base.data.UserId
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
public data class InviteToRoomRequest(
    val room: InvitingRoom,
    @SerialName("ids")
    val userIds: List<@Serializable(UserIdSerializer::class) UserId>
)
