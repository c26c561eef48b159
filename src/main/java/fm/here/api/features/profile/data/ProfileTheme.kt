/*
 * Holds a profile's visual theme as a kotlinx.serialization model where every property defaults to
 * null, so keys missing from the input decode to null.
 */
package fm.here.api.features.profile.data

import fm.here.api.data.Brush
import fm.here.api.data.BrushSerializer
import fm.here.api.data.Color
import fm.here.api.serializer.ColorSerializer

@kotlinx.serialization.Serializable
data class ProfileTheme(
    val id: String? = null,
    val colors: Colors? = null,
    val primaryFont: String? = null,
) {
    /**
     * Three colors go through ColorSerializer, but primaryBackground goes through BrushSerializer,
     * so it holds a Brush rather than a single Color.
     */
    @kotlinx.serialization.Serializable
    data class Colors(
        @kotlinx.serialization.Serializable(with = ColorSerializer::class)
        val primaryForeground: Color? = null,
        @kotlinx.serialization.Serializable(with = BrushSerializer::class)
        val primaryBackground: Brush? = null,

        @kotlinx.serialization.Serializable(with = ColorSerializer::class)
        val secondaryForeground: Color? = null,
        @kotlinx.serialization.Serializable(with = ColorSerializer::class)
        val secondaryBackground: Color? = null,
    )
}
