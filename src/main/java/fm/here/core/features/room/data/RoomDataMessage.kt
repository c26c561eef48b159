/*
 * Pairs one room event with the user who sent it.
 */
package fm.here.core.features.room.data

import fm.here.base.data.UserId

data class RoomDataMessage(
        val senderId: UserId,
        val event: RoomEvent
)
