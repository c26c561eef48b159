/*
 * Serializable request body carrying note text together with a revision string.
 */
package fm.here.api.features.room.service

import kotlinx.serialization.Serializable

@Serializable
class LocalRoomNoteRequest(
    val text: String,
    val revision: String,
)
