package fm.here.api.features.room.service

/**
 * Unwraps the client's Result, rethrowing its failure rather than returning false.
 */
private suspend fun LocalRoomsClient.toggleReactionOnClient(
    roomId: String,
    messageId: String,
    emoji: String,
    customReaction: String,
): Boolean = toggleReaction(roomId, messageId, emoji, customReaction).getOrThrow()
