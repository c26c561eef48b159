/*
 * Describes one room as a kotlinx.serialization record, with roomId as the only required property.
 * Several JSON keys differ from the Kotlin names: "id", "creator", "background" and
 * "templateImage". Custom serializers turn those wire values into BoardId, UserId, Color, GroupId,
 * Url and Instant.
 */
package fm.here.api.features.lobby.data

import fm.here.api.data.BoardId
import fm.here.api.data.Color
import fm.here.api.data.GroupId
import fm.here.api.data.MemberRole
import fm.here.api.data.Url
import fm.here.api.serializer.BoardIdSerializer
import fm.here.api.serializer.ColorSerializer
import fm.here.api.serializer.GroupIdSerializer
import fm.here.api.serializer.InstantSerializer
import fm.here.api.serializer.UrlSerializer
import fm.here.api.serializer.UserIdSerializer
import fm.here.base.data.UserId
import kotlinx.datetime.Instant
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Every property but roomId defaults to null, so a payload holding only "id" still decodes.
 * backgroundUrl stays a plain String, while templateImageUrl goes through UrlSerializer.
 */
@Serializable
data class RoomSummary(
    @SerialName("id")
    @Serializable(
        with = BoardIdSerializer::class
    )
    val roomId: BoardId,
    val title: String? = null,
    val urlAlias: String? = null,
    val role: MemberRole? = null,
    @Serializable(
        with = InstantSerializer::class
    )
    val lastAccess: Instant? = null,
    @SerialName("creator")
    @Serializable(
        with = UserIdSerializer::class
    )
    val creatorId: UserId? = null,
    @Serializable(
        with = ColorSerializer::class
    )
    val backgroundColor: Color? = null,
    @SerialName("background")
    val backgroundUrl: String? = null,
    @SerialName("groupId")
    @Serializable(
        with = GroupIdSerializer::class
    )
    val groupId: GroupId? = null,
    @SerialName("templateImage")
    @Serializable(
        with = UrlSerializer::class
    )
    val templateImageUrl: Url? = null,
    val pushEnabled: Boolean? = null
)
