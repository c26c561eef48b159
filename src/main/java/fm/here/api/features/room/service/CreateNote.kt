package fm.here.api.features.room.service

/**
 * Empty text is not rejected here. It is forwarded unchanged to the inner call.
 */
internal suspend fun LocalRoomsServiceImpl.createNote(
    roomId: String,
    text: String,
): String = execute {
    createNote(roomId, text).getOrThrow()
}
