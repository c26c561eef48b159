package fm.here.api.features.room.service

/** Most rooms one activity request may ask about. */
private const val MAX_ACTIVITY_ROOMS = 30

/**
 * Live activity of the given rooms. An answer about a room that wasn't asked for,
 * or with a negative call count or invalid present IDs, is rejected.
 */
internal suspend fun LocalRoomsClient.activity(roomIds: List<String>): List<LocalRoomActivity> {
    // Empty lists and lists over MAX_ACTIVITY_ROOMS are refused before any request. Every ID must
    // pass validRoomId because all are joined into one comma-separated value.
    require(roomIds.isNotEmpty() && roomIds.size <= MAX_ACTIVITY_ROOMS && roomIds.all { it.validRoomId() }) {
        "Invalid room IDs"
    }
    val response = api.activity(roomIds.joinToString(",")).bodyOrThrow<LocalRoomsActivityResponse>()
    if (!response.success || response.rooms.any {
            // Present IDs follow the same ID rule, at most 100 per room; one bad room rejects the
            // whole answer.
            it.id !in roomIds || it.callCount < 0 || it.presentIds.size > 100 ||
                !it.presentIds.all { id -> id.validRoomId() }
        }) throw LocalRoomsProtocolException()
    return response.rooms
}
