/*
 * Converts API room users into core RoomUser values, filling a blank name and an Unknown color
 * when they are missing, and looks up single fields in a map keyed by UserId.
 */
package fm.here.core.features.room.data

import fm.here.base.data.UserId
import kotlinx.datetime.Instant

public fun fm.here.api.features.room.data.RoomUser.toCore(): fm.here.core.features.room.data.RoomUser {
    return RoomUser(
        id = id,
        name = name ?: "",
        color = color?.toCore() ?: PresenceColor.Unknown,
        lastChanged = lastChanged?.let { Instant.fromEpochMilliseconds(it) },
        janusSessionId = janusSessionId?.toCore()
    )
}

public fun Map<UserId, RoomUser>.presenceColorFor(userId: UserId): PresenceColor {
    // An absent user gives Unknown rather than null, whereas nameFor returns null.
    return this[userId]?.color ?: PresenceColor.Unknown
}

public fun Map<UserId, RoomUser>.nameFor(userId: UserId): String? {
    return this[userId]?.name
}
