/*
 * Models one emote decoded from JSON: an image URL, its kind, and an optional sticker pack id read
 * from the "stickerPack" key.
 */
package fm.here.api.features.emojis.data

import fm.here.api.data.Url
import fm.here.api.serializer.StickerPackIdSerializer
import fm.here.api.serializer.UrlSerializer
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * The sticker pack id defaults to null, so input that lacks the "stickerPack" key still decodes.
 */
@Serializable
data class Emote(
    @Serializable(with = UrlSerializer::class)
    val url: Url,
    val type: EmoteType,
    @SerialName("stickerPack") @Serializable(with = StickerPackIdSerializer::class)
    val stickerPackId: StickerPackId? = null
)
