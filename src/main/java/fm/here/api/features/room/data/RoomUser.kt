/*
 * Holds one room user's presence as nullable serialized fields; id is @Transient, so JSON never
 * carries it and decoding always leaves it UserId.EMPTY.
 */
package fm.here.api.features.room.data

import fm.here.api.serializer.JanusSessionIdSerializer
import fm.here.base.data.UserId
import kotlinx.serialization.Serializable
import kotlinx.serialization.Transient

@Serializable
data class RoomUser(
    @Transient
    val id: UserId = UserId.EMPTY,
    val color: PresenceColor?,
    val isIdle: Boolean?,
    @Serializable(with = JanusSessionIdSerializer::class)
    val janusSessionId: JanusSessionId?,
    val lastChanged: Long?,
    val name: String?,
    val platform: String?,
    val state: String?,
)
