package fm.here.api.features.room.service

/**
 * Searches GIFs or stickers through the room server; an empty query asks for the
 * trending ones instead. Items that don't parse are dropped, duplicates by ID too.
 */
internal suspend fun LocalRoomsClient.gifs(
    query: String,
    offset: Int,
    sticker: Boolean,
): List<LocalGif> {
    val trimmed = query.trim()
    // Length is checked after trimming, so surrounding spaces don't count toward MAX_GIF_QUERY.
    require(trimmed.length <= MAX_GIF_QUERY && offset in 0..MAX_GIF_OFFSET) { "Invalid search" }
    val path = if (sticker) "stickers" else "gifs"
    // A query of only whitespace trims to empty and gets trending items instead of a search.
    val response = if (trimmed.isEmpty()) {
        api.trendingGifs(path = path, limit = GIF_PAGE, offset = offset)
    } else {
        api.searchGifs(query = trimmed, path = path, limit = GIF_PAGE, offset = offset)
    }.bodyOrThrow<LocalGifsResponse>()
    // distinctBy keeps the first item for each ID, so page order is kept.
    return response.data.mapNotNull { LocalGif.from(it, sticker) }.distinctBy { it.id }
}

/** Highest paging offset a search may ask for. */
private const val MAX_GIF_OFFSET = 4_999
