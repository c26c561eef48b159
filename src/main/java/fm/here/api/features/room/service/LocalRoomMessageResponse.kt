/*
 * Serializable result holding a success flag and a message id string.
 */
package fm.here.api.features.room.service

import kotlinx.serialization.Serializable

@Serializable
class LocalRoomMessageResponse(
    val success: Boolean,
    val id: String,
)
