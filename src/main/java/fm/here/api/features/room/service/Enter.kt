package fm.here.api.features.room.service

/**
 * The return type is inferred from execute, because none is declared here.
 */
internal suspend fun LocalRoomsServiceImpl.enter(roomId: String) = execute {
    enter(roomId).getOrThrow()
}
