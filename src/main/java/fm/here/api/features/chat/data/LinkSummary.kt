/*
 * Holds an optional link preview decoded from serialized data, where every field defaults to null,
 * the JSON key image fills imageUrl, and both Url fields pass through UrlSerializer.
 */
package fm.here.api.features.chat.data

import fm.here.api.data.Url
import fm.here.api.serializer.EnumSerialNameSerializer
import fm.here.api.serializer.UrlSerializer
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class LinkSummary(
    val title: String? = null,
    val description: String? = null,

    @SerialName("image")
    @Serializable(with = UrlSerializer::class)
    val imageUrl: Url? = null,

    @Serializable(with = UrlSerializer::class)
    val favicon: Url? = null,

    val embed: Embed? = null
) {
    /**
     * An embed, when present, needs both a type and a url, since neither has a default.
     */
    @Serializable
    data class Embed(
        val type: Type,

        @Serializable(with = UrlSerializer::class)
        val url: Url
    ) {
        @Serializable(with = Type.Serializer::class)
        enum class Type {
            YouTube,
            TikTok,
            Unknown;

            /**
             * Hands Unknown to EnumSerialNameSerializer alongside the Type class.
             */
            object Serializer : EnumSerialNameSerializer<Type>(Type::class, Unknown)
        }
    }
}
