/*
 * A serializable sticker pack made of an id, a label and an ordered list of URLs, where the id and
 * each URL element use custom serializers.
 */
package fm.here.api.features.emojis.data

import fm.here.api.data.Url
import fm.here.api.serializer.StickerPackIdSerializer
import fm.here.api.serializer.UrlSerializer
import kotlinx.serialization.Serializable

@Serializable
data class StickerPack(
    @Serializable(with = StickerPackIdSerializer::class) val id: StickerPackId,
    val label: String,
    val urls: List<
            @Serializable(with = UrlSerializer::class)
            Url
            >,
)
