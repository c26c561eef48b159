/*
 * Serializable request body holding one isNotificationsOn value, which is encoded and decoded
 * through UpdatableFieldSerializer instead of a generated serializer.
 */
package fm.here.api.features.groups.data

import fm.here.api.data.UpdatableField
import fm.here.api.serializer.UpdatableFieldSerializer
import kotlinx.serialization.Serializable

@Serializable
data class UpdateGroupMemberRequest(
    @Serializable(with = UpdatableFieldSerializer::class)
    val isNotificationsOn: UpdatableField<Boolean>,
)
