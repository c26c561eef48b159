/*
 * Describes one user's waitlist entry; the id is never serialized, so decoding leaves it
 * UserId.EMPTY.
 */
package fm.here.api.features.room.data

import fm.here.base.data.UserId
import kotlinx.serialization.Serializable
import kotlinx.serialization.Transient

@Serializable
data class WaitlistUser(
    @Transient
    val id: UserId = UserId.EMPTY,

    val state: WaitlistState?,
    val name: String?,
    val lastChanged: Long?,
)
