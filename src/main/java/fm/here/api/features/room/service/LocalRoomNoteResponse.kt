/*
 * Serializable result reporting success, the note id and a revision string.
 */
package fm.here.api.features.room.service

import kotlinx.serialization.Serializable

@Serializable
class LocalRoomNoteResponse(
    val success: Boolean,
    val id: String,
    val revision: String,
)
