/*
 * Serializable room chat sound pairing a trigger string with an id and an optional sound URL, the
 * latter two encoded through dedicated serializers.
 */
package fm.here.api.features.room.data

import fm.here.api.data.ChatSoundId
import fm.here.api.data.Url
import fm.here.api.serializer.ChatSoundIdSerializer
import fm.here.api.serializer.UrlSerializer
import kotlinx.serialization.Serializable

@Serializable
data class RoomChatSound(
    @Serializable(with = ChatSoundIdSerializer::class) val id: ChatSoundId,
    val trigger: String,
    @Serializable(with = UrlSerializer::class) val soundUrl: Url?,
)
