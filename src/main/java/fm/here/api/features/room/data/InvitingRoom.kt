/*
 * Describes a room an invite points to, as a serializable record whose fields may each be null,
 * with custom serializers converting the user id, URL and color values.
 */
package fm.here.api.features.room.data

import fm.here.api.data.Color
import fm.here.api.data.Url
import fm.here.api.serializer.ColorSerializer
import fm.here.api.serializer.UrlSerializer
import fm.here.api.serializer.UserIdSerializer
import fm.here.base.data.UserId
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class InvitingRoom(
    val title: String?,
    @SerialName("creator")
    @Serializable(with = UserIdSerializer::class)
    val creatorId: UserId?,
    @Serializable(with = UrlSerializer::class)
    val background: Url?,
    @Serializable(with = ColorSerializer::class)
    val backgroundColor: Color?
)
