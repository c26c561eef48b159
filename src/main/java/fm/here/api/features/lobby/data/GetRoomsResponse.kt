/*
 * Decodes the lobby room list from the JSON "boards" field, using an empty list when the field is
 * absent.
 */
package fm.here.api.features.lobby.data

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class GetRoomsResponse(
    @SerialName("boards") val rooms: List<RoomSummary> = emptyList(),
)
