package fm.here.api.features.groups.data

import fm.here.api.serializer.UserIdSerializer
import fm.here.base.data.UserId
import kotlinx.serialization.Serializable

/**
 * The new members' ids, sent as a "userIds" array.
 */
@Serializable
data class AddMembersToGroupRequest(
    val userIds: Set<@Serializable(with = UserIdSerializer::class) UserId>,
)
