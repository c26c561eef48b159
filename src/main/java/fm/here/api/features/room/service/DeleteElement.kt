package fm.here.api.features.room.service

/**
 * No return type is declared, so it is inferred from what execute yields.
 */
internal suspend fun LocalRoomsServiceImpl.deleteElement(
    roomId: String,
    elementId: String,
) = execute {
    deleteElement(roomId, elementId).getOrThrow()
}
