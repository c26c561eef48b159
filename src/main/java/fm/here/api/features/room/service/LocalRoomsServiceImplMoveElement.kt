package fm.here.api.features.room.service

/**
 * Argument types must match the member exactly, or this call resolves to itself and recurses.
 */
internal suspend fun LocalRoomsClient.moveElement(roomId: String, elementId: String, x: Double, y: Double, width: Double, height: Double, rotation: Double) =
    moveElement(roomId, elementId, x, y, width, height, rotation).getOrThrow()
