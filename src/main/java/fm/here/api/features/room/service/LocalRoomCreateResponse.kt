/*
 * Serializable result pairing a success flag with a LocalRoomSummary; neither has a default, so
 * decoding requires both.
 */
package fm.here.api.features.room.service

import kotlinx.serialization.Serializable

@Serializable
class LocalRoomCreateResponse (
    val success: Boolean,
    val room: LocalRoomSummary
)
