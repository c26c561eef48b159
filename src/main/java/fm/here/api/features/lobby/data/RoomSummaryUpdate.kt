/*
 * Describes a partial update to a lobby room summary as a kotlinx-serializable data class. Each
 * property wraps a nullable value in UpdatableField and is encoded through
 * UpdatableFieldSerializer. Type-use annotations on the inner types pick the serializers for
 * Instant, UserId, Color and Url values.
 */
package fm.here.api.features.lobby.data

import fm.here.api.data.BanInfo
import fm.here.api.data.Color
import fm.here.api.data.MemberRole
import fm.here.api.data.UpdatableField
import fm.here.api.data.Url
import fm.here.api.serializer.ColorSerializer
import fm.here.api.serializer.InstantSerializer
import fm.here.api.serializer.UpdatableFieldSerializer
import fm.here.api.serializer.UrlSerializer
import fm.here.api.serializer.UserIdSerializer
import fm.here.base.data.UserId
import kotlinx.datetime.Instant
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Any key missing from the input decodes to the default, UpdatableField.ignore(). The wrapped
 * value types are nullable, so explicit null is typed separately from ignore. SerialName maps the
 * wire keys "creator", "background" and "templateImage" to the longer property names.
 */
@Serializable
data class RoomSummaryUpdate(
    @Serializable(with = UpdatableFieldSerializer::class)
    val title: UpdatableField<String?> = UpdatableField.ignore(),
    @Serializable(with = UpdatableFieldSerializer::class)
    val role: UpdatableField<MemberRole?> = UpdatableField.ignore(),
    @Serializable(with = UpdatableFieldSerializer::class)
    val lastAccess: UpdatableField<@Serializable(with = InstantSerializer::class) Instant?> = UpdatableField.ignore(),
    @Serializable(with = UpdatableFieldSerializer::class)
    @SerialName("creator") val creatorId: UpdatableField<@Serializable(with = UserIdSerializer::class) UserId?> = UpdatableField.ignore(),
    @Serializable(with = UpdatableFieldSerializer::class)
    val backgroundColor: UpdatableField<@Serializable(with = ColorSerializer::class) Color?> = UpdatableField.ignore(),
    @Serializable(with = UpdatableFieldSerializer::class)
    @SerialName("background") val backgroundUrl: UpdatableField<String?> = UpdatableField.ignore(),
    @Serializable(with = UpdatableFieldSerializer::class)
    @SerialName("templateImage") val templateImageUrl: UpdatableField<@Serializable(with = UrlSerializer::class) Url?> = UpdatableField.ignore(),
    @Serializable(with = UpdatableFieldSerializer::class)
    val ban: UpdatableField<BanInfo?> = UpdatableField.ignore(),
)
