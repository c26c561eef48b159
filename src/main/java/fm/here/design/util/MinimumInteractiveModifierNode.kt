/*
 * Grows a measured composable to at least the minimum interactive size and centers it in the
 * enlarged box. The singleton element creates a parameterless node and never updates it; the node
 * does all its work while measuring.
 */
package fm.here.design.util

import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.Measurable
import androidx.compose.ui.layout.MeasureResult
import androidx.compose.ui.layout.MeasureScope
import androidx.compose.ui.layout.Placeable
import androidx.compose.ui.node.CompositionLocalConsumerModifierNode
import androidx.compose.ui.node.LayoutModifierNode
import androidx.compose.ui.node.ModifierNodeElement
import androidx.compose.ui.unit.Constraints
import kotlin.math.roundToInt

/**
 * Place a [Modifier.minimumInteractiveComponentSize] call in order to force the composable to
 * expand to at least a minimum size for accessibility.
 */
internal object MinimumInteractiveModifier : ModifierNodeElement<MinimumInteractiveModifierNode>() {

    override fun create(): MinimumInteractiveModifierNode = MinimumInteractiveModifierNode()

    override fun update(node: MinimumInteractiveModifierNode) = Unit

    override fun hashCode(): Int = System.identityHashCode(this)

    /**
     * Identity equality makes every use compare equal, so existing nodes are reused, not
     * recreated.
     */
    override fun equals(other: Any?): Boolean = other === this
}

class MinimumInteractiveModifierNode() : Modifier.Node(),
    CompositionLocalConsumerModifierNode,
    LayoutModifierNode {

    override fun MeasureScope.measure(
        measurable: Measurable,
        constraints: Constraints
    ): MeasureResult {
        val enforceMinimum = isAttached
        val minimumSize = minimumInteractiveComponentSize
        val placeable: Placeable = measurable.measure(constraints)
        // Only the reported size grows past the child's own; a 30px-wide child at density 2.625
        // gets width 48 × 2.625 = 126px.
        val width =
            if (enforceMinimum) maxOf(placeable.width, minimumSize.width.roundToPx()) else placeable.width
        val height =
            if (enforceMinimum) maxOf(
                placeable.height,
                minimumSize.height.roundToPx()
            ) else placeable.height

        return layout(width, height) {
            // Extra space is split evenly: (126 − 30) / 2 = 48px left offset here.
            val centerX = ((width - placeable.width) / 2f).roundToInt()
            val centerY = ((height - placeable.height) / 2f).roundToInt()
            placeable.place(centerX, centerY)

        }
    }
}
