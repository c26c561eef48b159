/*
 * Lays children out in one horizontal row sized to fit them, placing each at the offset its
 * Arrangement computes and aligning it vertically within the tallest child's height. Measurement
 * goes through getPlaceables, is optionally reversed, and then arranged, while the intrinsic
 * widths reuse the arrangement's spacing.
 */
package fm.here.design.components

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.ui.Alignment
import androidx.compose.ui.layout.IntrinsicMeasurable
import androidx.compose.ui.layout.IntrinsicMeasureScope
import androidx.compose.ui.layout.Measurable
import androidx.compose.ui.layout.MeasurePolicy
import androidx.compose.ui.layout.MeasureResult
import androidx.compose.ui.layout.MeasureScope
import androidx.compose.ui.unit.Constraints

internal data class RollingRowPolicy(
    val verticalAlignment: Alignment.Vertical = Alignment.Top,
    val horizontalArrangement: Arrangement.Horizontal = Arrangement.Start,
    val reverseLayout: Boolean = false
) : MeasurePolicy {
    override fun MeasureScope.measure(
        measurables: List<Measurable>,
        constraints: Constraints
    ): MeasureResult {
        // Fails with an IllegalStateException when the incoming maximum width is unbounded, as
        // inside a horizontal scroller.
        check(constraints.hasBoundedWidth)

        val spacing = horizontalArrangement.spacing.roundToPx()
        // The list is reversed only after measuring, so reverseLayout changes the order of
        // placement and not how children are measured.
        val placeables = getPlaceables(measurables,
            constraints,
            spacing
        ).let { if (reverseLayout) it.reversed() else it }

        // Spacing is added once for each child: three 40px children with 8px spacing give a width
        // of 144px.
        val width = maxOf(constraints.minWidth, placeables.sumOf { it.width + spacing })
        // With no children the height falls back to 0, and then is raised to minHeight if that is
        // larger.
        val height = maxOf(constraints.minHeight, placeables.maxByOrNull { it.height }?.height ?: 0)

        val positions = IntArray(placeables.size)
        with(horizontalArrangement) {
            arrange(
                width,
                IntArray(placeables.size) { placeables[it].width },
                layoutDirection,
                positions
            )
        }

        return layout(width, height) {
            placeables.forEachIndexed { index, placeable ->
                placeable.place(
                    x = positions[index],
                    y = verticalAlignment.align(height, placeable.height)
                )
            }
        }
    }

    override fun IntrinsicMeasureScope.minIntrinsicWidth(
        measurables: List<IntrinsicMeasurable>,
        height: Int
    ): Int {
        // Only children with a non-null stickDirection count toward the minimum, each at its max
        // intrinsic width.
        return measurables
            .filter { it.stickDirection != null }
            .map { it.maxIntrinsicWidth(height) }
            .join(horizontalArrangement.spacing.roundToPx())
    }

    override fun IntrinsicMeasureScope.maxIntrinsicWidth(
        measurables: List<IntrinsicMeasurable>,
        height: Int
    ): Int {
        return measurables
            .map { it.maxIntrinsicWidth(height) }
            .join(horizontalArrangement.spacing.roundToPx())
    }
}
