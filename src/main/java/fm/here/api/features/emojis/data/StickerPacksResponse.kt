package fm.here.api.features.emojis.data

import kotlinx.serialization.Serializable

/**
 * Response Object for list of sticker packs
 */
@Serializable
data class StickerPacksResponse(val stickerPacks: List<StickerPack>)
