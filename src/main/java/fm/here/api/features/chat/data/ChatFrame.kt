/*
 * A serializable chat frame model with eight edge and corner image URLs, optional sizes for the
 * same eight slots, and an edge mode that is decoded leniently.
 */
package fm.here.api.features.chat.data

import fm.here.api.data.Url
import fm.here.api.serializer.EnumSerialNameSerializer
import fm.here.api.serializer.UrlSerializer
import kotlinx.serialization.Serializable

/**
 * Only images and edgeMode lack defaults, so decoding fails when either is missing; the other
 * fields fall back to their defaults.
 */
@Serializable
data class ChatFrame(
    val id: String? = null,
    val name: String = "",
    val images: Images,
    val sizes: Sizes? = null,
    val edgeMode: EdgeMode,
) {

    @Serializable(with = EdgeMode.Serializer::class)
    enum class EdgeMode {
        Repeating,
        Centered,
        /**
         * Unknown must remain a member because the Serializer below passes it as the fallback
         * value.
         */
        Unknown;

        // Values not matching a known serial name decode as Unknown.
        internal object Serializer : EnumSerialNameSerializer<EdgeMode>(EdgeMode::class, Unknown)
    }

    /**
     * Every slot is nullable with a null default, so a frame may omit any edge or corner image.
     */
    @Serializable
    data class Images(
        @Serializable(with = UrlSerializer::class) val top: Url? = null,
        @Serializable(with = UrlSerializer::class) val bottom: Url? = null,
        @Serializable(with = UrlSerializer::class) val left: Url? = null,
        @Serializable(with = UrlSerializer::class) val right: Url? = null,
        @Serializable(with = UrlSerializer::class) val topLeft: Url? = null,
        @Serializable(with = UrlSerializer::class) val topRight: Url? = null,
        @Serializable(with = UrlSerializer::class) val bottomLeft: Url? = null,
        @Serializable(with = UrlSerializer::class) val bottomRight: Url? = null,
    )

    /**
     * Uses the same eight slot names as Images, each optional on its own.
     */
    @Serializable
    data class Sizes(
        val top: AssetSize? = null,
        val bottom: AssetSize? = null,
        val left: AssetSize? = null,
        val right: AssetSize? = null,
        val topLeft: AssetSize? = null,
        val topRight: AssetSize? = null,
        val bottomLeft: AssetSize? = null,
        val bottomRight: AssetSize? = null,
    )
}
