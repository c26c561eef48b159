package fm.here.api.features.room.service

/**
 * The offset is forwarded unchanged. No range or negative check happens at this layer.
 */
internal suspend fun LocalRoomsServiceImpl.gifs(
    query: String,
    sticker: Boolean,
    offset: Int,
): List<LocalGif> = execute {
    gifs(query, sticker, offset).getOrThrow()
}
