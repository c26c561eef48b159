/*
 * Serializable result pairing a success flag with a string id; neither has a default, so decoding
 * requires both.
 */
package fm.here.api.features.room.service

import kotlinx.serialization.Serializable

@Serializable
class LocalRoomElementResponse  (
    val success: Boolean,
    val id: String
)
