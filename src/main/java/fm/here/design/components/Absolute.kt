/*
 * Places every child at the top-left corner and measures each one with no size limits, so children
 * keep their natural size even beyond the parent's bounds. The container itself reports only the
 * minimum size its parent allows.
 */
package fm.here.design.components

import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.Layout
import androidx.compose.ui.layout.MeasurePolicy
import androidx.compose.ui.layout.MeasureResult
import androidx.compose.ui.layout.MeasureScope
import androidx.compose.ui.layout.Measurable
import androidx.compose.ui.unit.Constraints

@Composable
fun Absolute(
    modifier: Modifier = Modifier,
    content: @Composable () -> Unit
) {
    Layout(content, modifier, NoConstraintsMeasurePolicy)
}
private val NoConstraintsMeasurePolicy = object : MeasurePolicy {
    override fun MeasureScope.measure(
        measurables: List<Measurable>,
        constraints: Constraints
    ): MeasureResult {
        // With minimum constraints of 0x0, the layout reports 0x0, yet its children can still draw
        // past that area.
        return layout(constraints.minWidth, constraints.minHeight) {
            measurables.forEach {
                it.measure(NoConstraints).place(0, 0)
            }
        }
    }
}
/**
 * Default Constraints have zero minimums and infinite maximums, so each child is measured
 * unbounded.
 */
private val NoConstraints = Constraints()
