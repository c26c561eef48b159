/*
 * Serializable reaction result: a success flag and whether a reaction was added.
 */
package fm.here.api.features.room.service

import kotlinx.serialization.Serializable

@Serializable
class LocalRoomReactionResponse(
    val success: Boolean,
    val added: Boolean,
)
