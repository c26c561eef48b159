package fm.here.api.features.room.service

/**
 * The title is forwarded as is. There is no blank or length check at this layer.
 */
internal suspend fun LocalRoomsServiceImpl.create(title: String): LocalRoomSummary = execute {
    create(title).getOrThrow()
}
