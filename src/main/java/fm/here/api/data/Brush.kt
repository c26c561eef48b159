/*
 * Sealed set of brush kinds, all encoded and decoded through the custom BrushSerializer.
 */
package fm.here.api.data

import fm.here.base.data.Angle
import kotlin.Pair
import kotlinx.serialization.Serializable

@Serializable(with = BrushSerializer::class)
sealed interface Brush {
    /**
     * Each gradient stop pairs a Float with a Color.
     */
    data class LinearGradient(val cssAngle: Angle, val stops: List<Pair<Float, Color>>) : Brush
    data class SolidColor(val color: Color) : Brush
    data class Invalid(val raw: String) : Brush
}
