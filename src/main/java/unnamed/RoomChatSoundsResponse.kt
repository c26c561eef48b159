/*
 * Carries a list of default room chat sounds plus a success flag, serializable with
 * kotlinx.serialization.
 */
package unnamed

import fm.here.api.features.room.data.RoomChatSound
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Both properties lack defaults, so decoding needs both fields.
 */
@Serializable
@SerialName("RoomChatSoundsResponse")
data class RoomChatSoundsResponse(
    val defaultChatSounds: List<RoomChatSound>,
    val success: Boolean
)
