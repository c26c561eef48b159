/*
 * Measures the content once with the incoming constraints and reports its unchanged size, so only
 * placement moves.
 */
package fm.here.design.util

import androidx.compose.ui.layout.LayoutModifier
import androidx.compose.ui.layout.Measurable
import androidx.compose.ui.layout.MeasureResult
import androidx.compose.ui.layout.MeasureScope
import androidx.compose.ui.unit.Constraints
import kotlin.math.roundToInt

// Offsets the content by a fraction of its own measured width and height.
internal class BiasedOffsetModifier(
    private val vertical: Float,
    private val horizontal: Float
) : LayoutModifier {
    override fun MeasureScope.measure(
        measurable: Measurable,
        constraints: Constraints
    ): MeasureResult {
        val placeable = measurable.measure(constraints)
        val width = placeable.width
        val height = placeable.height

        return layout(width, height) {
            // A 200 px wide child with horizontal -0.5 lands at x = -100, half outside its slot;
            // placeRelative mirrors x in right-to-left layouts.
            placeable.placeRelative((placeable.width * horizontal).roundToInt(), (placeable.height * vertical).roundToInt())
        }
    }
}
