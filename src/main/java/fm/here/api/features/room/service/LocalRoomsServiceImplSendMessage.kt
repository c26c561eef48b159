package fm.here.api.features.room.service

/**
 * No return type is declared, so it is inferred from getOrThrow on the member's result.
 */
internal suspend fun LocalRoomsClient.sendMessage(roomId: String, text: String) =
    sendMessage(roomId, text).getOrThrow()
