/*
 * Serializable mood model: required text, an optional theme with optional colors and primary font,
 * and colors encoded through ColorSerializer; absent optional parts default to null.
 */
package fm.here.api.features.profile.data

import fm.here.api.data.Color
import fm.here.api.serializer.ColorSerializer
import kotlinx.serialization.Serializable

@Serializable
data class Mood(
    val text: String,
    val theme: Theme? = null
) {
    @Serializable
    data class Theme(
        val colors: Colors? = null,
        val primaryFont: String? = null
    ) {
        /**
         * These color fields have no defaults, so with default Json settings both keys must appear
         * in the input, even when their value is null.
         */
        @Serializable
        data class Colors(
            @Serializable(ColorSerializer::class)
            val primaryForeground: Color?,
            @Serializable(ColorSerializer::class)
            val primaryBackground: Color?
        )
    }
}
