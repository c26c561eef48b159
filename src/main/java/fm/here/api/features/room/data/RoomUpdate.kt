/*
 * Holds a serializable set of room changes in which every property is wrapped in UpdatableField
 * and defaults to UpdatableField.ignore(), so a caller passes only the properties it sets.
 */
package fm.here.api.features.room.data

import fm.here.api.data.UpdatableField
import fm.here.api.data.Url
import fm.here.api.serializer.UrlSerializer
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Two properties are written under serial names that differ from their Kotlin names, background
 * and chatSoundFx, and the background URL is encoded with UrlSerializer.
 */
@Serializable
data class RoomUpdate(
    val title: UpdatableField<String> = UpdatableField.ignore(),
    @SerialName("background") val backgroundUrl: UpdatableField<@Serializable(with = UrlSerializer::class) Url> = UpdatableField.ignore(),
    val joinMode: UpdatableField<Room.JoinMode> = UpdatableField.ignore(),
    @SerialName("chatSoundFx") val chatSoundsEnabled: UpdatableField<Boolean> = UpdatableField.ignore(),
) {
}
