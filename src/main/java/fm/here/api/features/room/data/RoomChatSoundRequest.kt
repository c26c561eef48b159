/*
 * Serializable request body that pairs a chat trigger string with a sound URL, which is encoded
 * through UrlSerializer.
 */
package fm.here.api.features.room.data

import fm.here.api.data.Url
import fm.here.api.serializer.UrlSerializer
import kotlinx.serialization.Serializable

@Serializable
data class RoomChatSoundRequest(
    val trigger: String,
    @Serializable(with = UrlSerializer::class)
    val soundUrl: Url,
)
