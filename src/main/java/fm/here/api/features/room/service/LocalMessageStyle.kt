/*
 * Serializable message style whose background and text colors and font size go through custom
 * serializers, while the font family stays a plain string.
 */
package fm.here.api.features.room.service

import fm.here.api.data.Color
import fm.here.api.data.FontSize
import fm.here.api.serializer.ColorSerializer
import fm.here.api.serializer.FontSizeSerializer
import kotlinx.serialization.Serializable

/**
 * Every field defaults to null, so a decoded style may carry any subset of the four properties.
 */
@Serializable
data class LocalMessageStyle(
    @Serializable(with = ColorSerializer::class) val background: Color? = null,
    @Serializable(with = ColorSerializer::class) val color: Color? = null,
    @Serializable(with = FontSizeSerializer::class) val fontSize: FontSize? = null,
    val fontFamily: String? = null,
)
