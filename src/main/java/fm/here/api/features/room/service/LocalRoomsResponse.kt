package fm.here.api.features.room.service

import kotlinx.serialization.Serializable

// --- Server responses ---

/** A list of room summaries from the server. */
@Serializable
class LocalRoomsResponse(
    val success: Boolean,
    val boards: List<LocalRoomSummary>,
)
