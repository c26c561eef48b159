/*
 * Describes an image decoration attached to a chat message: a required image URL plus optional
 * placement data (content type, insets, offset, anchor and size). Fields left at their defaults
 * are omitted when the decoration is encoded, and the two nested enums hand Unknown to
 * EnumSerialNameSerializer as their fallback value.
 */
package fm.here.api.features.chat.data

import fm.here.api.data.Url
import fm.here.api.serializer.EnumSerialNameSerializer
import fm.here.api.serializer.UrlSerializer
import kotlinx.serialization.EncodeDefault
import kotlinx.serialization.ExperimentalSerializationApi
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Only image lacks a default, so it must be present when decoding; on the wire it is named "url",
 * offset is named "translation" and imageSize is named "size".
 */
@OptIn(ExperimentalSerializationApi::class)
@Serializable
data class MessageDecorator(
    @EncodeDefault(EncodeDefault.Mode.NEVER)
    val id: String? = null,
    @EncodeDefault(EncodeDefault.Mode.NEVER)
    val name: String = "",
    @Serializable(UrlSerializer::class)
    @SerialName("url")
    val image: Url,
    @EncodeDefault(EncodeDefault.Mode.NEVER)
    val contentType: ContentType = ContentType.Unknown,
    @EncodeDefault(EncodeDefault.Mode.NEVER)
    val insets: Insets = Insets.Zero,
    @EncodeDefault(EncodeDefault.Mode.NEVER)
    @SerialName("translation")
    val offset: Translation = Translation.Zero,
    @EncodeDefault(EncodeDefault.Mode.NEVER)
    val anchor: Anchor = Anchor.Unknown,
    @EncodeDefault(EncodeDefault.Mode.NEVER)
    @SerialName("size")
    val imageSize: AssetSize? = null
) {
    @Serializable(with = ContentType.Serializer::class)
    enum class ContentType {
        Inside,
        Outside,
        Unknown;

        /**
         * Unknown is passed to the serializer as the fallback constant.
         */
        object Serializer : EnumSerialNameSerializer<ContentType>(
            ContentType::class, Unknown
        )
    }

    /**
     * Because this is a data class, an explicit Translation(0f, 0f) equals Zero, so an offset set
     * that way is omitted on encoding just like the default.
     */
    @Serializable
    data class Translation(val x: Float = 0f, val y: Float = 0f) {
        companion object {
            val Zero: Translation = Translation()
        }
    }

    @Serializable(with = Anchor.Serializer::class)
    enum class Anchor {
        Top,
        Bottom,
        Left,
        Right,
        Unknown;

        object Serializer : EnumSerialNameSerializer<Anchor>(
            Anchor::class, Unknown
        )
    }

    /**
     * Serial names shorten the edges to the single-letter keys t, b, l and r.
     */
    @Serializable
    data class Insets(
        @SerialName("t")
        val top: Float = 0f,
        @SerialName("b")
        val bottom: Float = 0f,
        @SerialName("l")
        val left: Float = 0f,
        @SerialName("r")
        val right: Float = 0f
    ) {
        companion object {
            val Zero: Insets = Insets()
        }
    }
}
