/*
 * Describes one group member for kotlinx.serialization, mapping the JSON keys userId and
 * backgroundPhoto onto id and background and using custom serializers for the id, role and
 * lastAccess.
 */
package fm.here.api.features.groups.data

import fm.here.api.data.ImageData
import fm.here.api.data.MemberRole
import fm.here.api.data.OnlineStatus
import fm.here.api.serializer.InstantSerializer
import fm.here.api.serializer.UserIdSerializer
import fm.here.base.data.UserId
import kotlinx.datetime.Instant
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Every property except id has a default, so JSON without those keys still decodes, and a missing
 * onlineStatus becomes Unknown instead of null.
 */
@Serializable
data class GroupMember(
    @Serializable(with = UserIdSerializer::class)
    @SerialName("userId")
    val id: UserId,
    val username: String? = null,
    val displayName: String? = null,
    val avatar: ImageData? = null,
    @SerialName("backgroundPhoto")
    val background: ImageData? = null,
    val onlineStatus: OnlineStatus = OnlineStatus(OnlineStatus.Status.Unknown),
    @Serializable(MemberRole.Serializer::class)
    val role: MemberRole? = null,
    @Serializable(InstantSerializer::class)
    val lastAccess: Instant? = null,
)
