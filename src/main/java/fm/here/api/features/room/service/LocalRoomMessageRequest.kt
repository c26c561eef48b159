/*
 * Serializable request body whose only field is the required message text.
 */
package fm.here.api.features.room.service

import kotlinx.serialization.Serializable

@Serializable
class LocalRoomMessageRequest(
    val text: String,
)
