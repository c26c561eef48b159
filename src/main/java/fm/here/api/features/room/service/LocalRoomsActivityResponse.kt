/*
 * Serializable reply holding a success flag and per-room activity entries.
 */
package fm.here.api.features.room.service

import kotlinx.serialization.Serializable

@Serializable
class LocalRoomsActivityResponse(
    val success: Boolean,
    val rooms: List<LocalRoomActivity>,
)
