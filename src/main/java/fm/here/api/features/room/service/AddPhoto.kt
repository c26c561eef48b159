package fm.here.api.features.room.service

/**
 * Any failure from the inner call is rethrown by getOrThrow, not returned.
 */
internal suspend fun LocalRoomsServiceImpl.addPhoto(
    roomId: String,
    photo: LocalBoardPhoto,
): String = execute {
    addPhoto(roomId, photo).getOrThrow()
}
