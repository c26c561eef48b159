/*
 * Wraps a layout node's measure, placement and draw so that an exception escaping them is rethrown
 * with the tag prefixed to its message, keeping the original as the cause. Size and position are
 * passed through unchanged.
 */
package fm.here.uicore.util

import androidx.compose.ui.draw.DrawModifier
import androidx.compose.ui.graphics.drawscope.ContentDrawScope
import androidx.compose.ui.layout.LayoutModifier
import androidx.compose.ui.layout.Measurable
import androidx.compose.ui.layout.MeasureResult
import androidx.compose.ui.layout.MeasureScope
import androidx.compose.ui.unit.Constraints

internal class CrashContextModifier(val tag: String) : DrawModifier, LayoutModifier {
    override fun ContentDrawScope.draw() {
        try {
            drawContent()
        } catch (e: Exception) {
            throw DrawCrashContextException("$tag: ${e.message}", e)
        }
    }

    override fun MeasureScope.measure(measurable: Measurable, constraints: Constraints): MeasureResult {
        return try {
            val placeable = measurable.measure(constraints)

            // The placement block runs later, during the placement pass, so the outer catch does
            // not cover it and it needs its own.
            layout(placeable.width, placeable.height) {
                try {
                    placeable.place(0, 0)
                } catch (e: Exception) {
                    throw PlacementCrashContextException("$tag: ${e.message}", e)
                }
            }
        } catch (e: Exception) {
            throw MeasureCrashContextException("$tag: ${e.message}", e)
        }
    }

    /**
     * Equality by tag alone lets a recreated modifier with the same tag compare equal.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false

        other as CrashContextModifier

        if (tag != other.tag) return false

        return true
    }

    override fun hashCode(): Int {
        return tag.hashCode()
    }
}
