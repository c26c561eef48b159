/*
 * Describes a serializable request for adding an emote of a given type from a URL.
 */
package fm.here.api.features.emojis.data

import fm.here.api.data.Url
import fm.here.api.serializer.StickerPackIdSerializer
import fm.here.api.serializer.UrlSerializer
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * stickerPackId is written under the key stickerPack by its own serializer, and it and fileName
 * default to null when omitted.
 */
@Serializable
data class AddEmoteRequest(
    val type: EmoteType,
    @Serializable(with = UrlSerializer::class)
    val url: Url,
    @SerialName("stickerPack")
    @Serializable(with = StickerPackIdSerializer::class)
    val stickerPackId: StickerPackId? = null,
    val fileName: String? = null,
)
