package fm.here.api.features.room.service

/**
 * Unwraps the member's result and rethrows its failure instead of returning it.
 */
internal suspend fun LocalRoomsClient.orderElement(roomId: String, elementId: String, front: Boolean) =
    orderElement(roomId, elementId, front).getOrThrow()
