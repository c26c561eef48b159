/*
 * Serializable record of a room's custom chat sound: its creation time, sound URL, trigger and
 * uploader, each decoded by its own serializer.
 */
package fm.here.api.features.room.data

import fm.here.api.data.Url
import fm.here.api.serializer.InstantSerializer
import fm.here.api.serializer.UrlSerializer
import fm.here.api.serializer.UserIdSerializer
import fm.here.base.data.UserId
import kotlinx.datetime.Instant
import kotlinx.serialization.Serializable

/**
 * Every field is nullable, so a payload carrying null for any of them still decodes.
 */
@Serializable
data class RoomCustomChatSound(
    @Serializable(with = InstantSerializer::class)
    val createdAt: Instant?,
    @Serializable(with = UrlSerializer::class)
    val soundUrl: Url?,
    val trigger: String?,
    @Serializable(with = UserIdSerializer::class)
    val uploaderId: UserId?,
)
