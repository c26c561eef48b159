/*
 * Holds optional chat message fields for kotlinx.serialization, routing colors, font size and URLs
 * through their own custom serializers.
 */
package fm.here.api.features.chat.data

import fm.here.api.data.Color
import fm.here.api.data.FontSize
import fm.here.api.data.Reaction
import fm.here.api.data.Url
import fm.here.api.serializer.ColorSerializer
import fm.here.api.serializer.FontSizeSerializer
import fm.here.api.serializer.UrlSerializer
import kotlinx.serialization.Serializable

/**
 * Every property defaults to null, so a payload may carry any subset of fields and a missing key
 * decodes as null; unset nulls are written only when the Json encodeDefaults setting is on.
 */
@Serializable
data class ChatMessageUpdatableData(
    val reactions: List<Reaction>? = null,
    val message: String? = null,
    @Serializable(ColorSerializer::class) val fontColor: Color? = null,
    @Serializable(FontSizeSerializer::class) val fontSize: FontSize? = null,
    val fontFamily: String? = null,
    @Serializable(ColorSerializer::class) val messageColor: Color? = null,
    val linkSummary: LinkSummary? = null,
    @Serializable(UrlSerializer::class) val imageUrl: Url? = null,
    @Serializable(UrlSerializer::class) val storagePath: Url? = null,
    @Serializable(UrlSerializer::class) val url: Url? = null,
)
