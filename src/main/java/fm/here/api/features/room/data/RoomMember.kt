/*
 * Holds one room member's name, role, ban and kick data; id is excluded from serialization, so
 * after decoding it stays UserId.EMPTY unless set afterwards.
 */
package fm.here.api.features.room.data

import fm.here.api.data.BanInfo
import fm.here.api.data.MemberRole
import fm.here.base.data.UserId
import kotlinx.serialization.Serializable
import kotlinx.serialization.Transient

@Serializable
data class RoomMember(
    @Transient
    val id: UserId = UserId.EMPTY,
    val name: String?,
    val role: MemberRole?,
    val ban: BanInfo?,
    val kick: BanInfo?,
)
