/*
 * Describes a user present in a room, with a presence color, an optional last-change time and an
 * optional Janus session id.
 */
package fm.here.core.features.room.data

import fm.here.base.data.UserId
import kotlinx.datetime.Instant

public data class RoomUser(
    val id: UserId,
    val name: String,
    val color: PresenceColor,
    val lastChanged: Instant?,
    val janusSessionId: JanusSessionId?
) {

    companion object {
        /**
         * This is a placeholder user with the empty id, a blank name and an Unknown color.
         */
        val EMPTY = RoomUser(
            id = UserId.EMPTY,
            name = "",
            color = PresenceColor.Unknown,
            lastChanged = null,
            janusSessionId = null
        )
    }
}
