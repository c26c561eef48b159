package fm.here.api.features.room.service

/**
 * Returns the member's unwrapped String, so a failed result throws here.
 */
internal suspend fun LocalRoomsClient.rename(roomId: String, title: String): String =
    rename(roomId, title).getOrThrow()
