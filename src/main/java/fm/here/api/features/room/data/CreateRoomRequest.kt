package fm.here.api.features.room.data

import fm.here.api.data.BoardId
import fm.here.api.serializer.BoardIdSerializer
import fm.here.api.serializer.UserIdSerializer
import fm.here.base.data.UserId
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Wire keys differ from property names, e.g. isOpen is sent as "joinModeOpen". The optional
 * null fields are left out unless the Json instance encodes defaults.
 */
@Serializable
data class CreateRoomRequest(
    @Serializable(with = UserIdSerializer::class)
    @SerialName(value = "uid")
    val userId: UserId,
    @SerialName(value = "name")
    val roomName: String,
    val platform: String,
    val client: String,
    @SerialName(value = "joinModeOpen")
    val isOpen: Boolean,
    val allowAnonymous: Boolean,
    @Serializable(with = BoardIdSerializer::class)
    @SerialName(value = "templateBoardId")
    val templateOrRoomId: BoardId? = null,
    val background: String? = null, // Optional
    @SerialName(value = "url")
    val urlAlias: String? = null // Optional
)
