package fm.here.api.features.room.service

import kotlinx.serialization.Serializable

/**
 * A page of GIFs in Giphy's shape; the items are checked one by one in LocalGif.from.
 */
@Serializable
class LocalGifsResponse(
    val data: List<LocalGifItem> = emptyList(),
)

/**
 * Renditions by name ("original", "downsized", "fixed_width", "fixed_width_downsampled").
 */
@Serializable
class LocalGifItem(
    val id: String? = null,
    val images: Map<String, LocalGifRendition> = emptyMap(),
)

/**
 * Width and height arrive as strings, as Giphy sends them.
 */
@Serializable
class LocalGifRendition(
    val url: String? = null,
    val width: String? = null,
    val height: String? = null,
    val webp: String? = null,
    val mp4: String? = null,
)
