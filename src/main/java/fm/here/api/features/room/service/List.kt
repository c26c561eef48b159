package fm.here.api.features.room.service

/**
 * On failure this throws, rather than yielding an empty list.
 */
internal suspend fun LocalRoomsServiceImpl.list(): List<LocalRoomSummary> = execute {
    list().getOrThrow()
}
