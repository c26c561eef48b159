package fm.here.api.features.room.service

/**
 * The sticker flag is forwarded unchanged. A failed inner call throws through getOrThrow.
 */
internal suspend fun LocalRoomsServiceImpl.addGif(
    roomId: String,
    gif: LocalGif,
    sticker: Boolean,
): String = execute {
    addGif(roomId, gif, sticker).getOrThrow()
}
