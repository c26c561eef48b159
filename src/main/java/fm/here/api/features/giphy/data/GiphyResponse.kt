/*
 * Models a Giphy API response for kotlinx.serialization: a list of media objects, each with a kind
 * tag and a set of image renditions.
 */
package fm.here.api.features.giphy.data

import fm.here.api.data.Url
import fm.here.api.serializer.EnumSerialNameSerializer
import fm.here.api.serializer.UrlSerializer
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class GiphyResponse(
    val data: List<MediaObject>,
) {

    @Serializable
    data class MediaObject(
        val title: String,
        val type: Type,
        val id: String,
        @SerialName("is_dynamic") val isDynamic: Int? = 0,
        val images: Images,
    ) {

        @Serializable(with = Type.Serializer::class)
        enum class Type {
            GIF,
            STICKER,
            TEXT,
            EMOJI,
            UNKNOWN,
            ;

            /**
             * UNKNOWN is handed to the shared enum serializer as its fallback for kind values that
             * match no entry.
             */
            object Serializer : EnumSerialNameSerializer<Type>(Type::class, UNKNOWN)
        }
    }

    /**
     * Only original is required, so decoding fails without it; the other renditions default to
     * null when absent.
     */
    @Serializable
    data class Images(
        val downsized: ImageData? = null,
        val original: ImageData,
        @SerialName("fixed_width_downsampled") val downsampled: ImageData? = null,
    )

    /**
     * Every field defaults to null, so a rendition missing its size or any format still decodes.
     */
    @Serializable
    data class ImageData(
        val width: Float? = null,
        val height: Float? = null,
        @Serializable(with = UrlSerializer::class) val url: Url? = null,
        @Serializable(with = UrlSerializer::class) val webp: Url? = null,
        @Serializable(with = UrlSerializer::class) val mp4: Url? = null,
    )
}
