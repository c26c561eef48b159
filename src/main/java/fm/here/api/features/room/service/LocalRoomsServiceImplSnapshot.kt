package fm.here.api.features.room.service

/**
 * The member call wins over this extension, and its failure is thrown rather than returned.
 */
internal suspend fun LocalRoomsClient.snapshot(roomId: String): LocalRoomSnapshot =
    snapshot(roomId).getOrThrow()
