/*
 * Describes a partial update to a waitlist entry: state and name each default to
 * UpdatableField.ignore() and use UpdatableFieldSerializer, but lastChanged has no default.
 */
package fm.here.api.features.room.data

import fm.here.api.data.UpdatableField
import fm.here.api.serializer.UpdatableFieldSerializer
import kotlinx.serialization.Serializable

@Serializable
data class UpdateWaitlistUser(
    @Serializable(UpdatableFieldSerializer::class)
    val state: UpdatableField<WaitlistState?> = UpdatableField.ignore(),
    @Serializable(UpdatableFieldSerializer::class)
    val name: UpdatableField<String?> = UpdatableField.ignore(),
    val lastChanged: Long,
)
