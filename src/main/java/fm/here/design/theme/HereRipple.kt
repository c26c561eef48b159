/*
 * Indication factory that gives each interaction source a new HereRippleNode carrying the same
 * bounded flag, radius and color. Two factories with the same settings compare equal.
 */
package fm.here.design.theme

import androidx.compose.foundation.IndicationNodeFactory
import androidx.compose.foundation.interaction.InteractionSource
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.node.DelegatableNode
import androidx.compose.ui.unit.Dp

/**
 * Ripple indication that creates [HereRippleNode]s.
 *
 */
internal data class HereRipple(
    private val bounded: Boolean,
    private val radius: Dp,
    private val color: Color,
) : IndicationNodeFactory {
    override fun create(interactionSource: InteractionSource): DelegatableNode {
        return HereRippleNode(interactionSource, bounded, radius, color)
    }

    /**
     * Equality over all three settings lets Compose treat ripple() calls with the same arguments
     * as the same indication, so it does not recreate their nodes.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is HereRipple) return false
        return bounded == other.bounded &&
            radius == other.radius &&
            color == other.color
    }

    /**
     * Combines the same three fields as equals with the usual 31 multiplier, so equal ripples hash
     * equally.
     */
    override fun hashCode(): Int {
        var result = bounded.hashCode()
        result = 31 * result + radius.hashCode()
        result = 31 * result + color.hashCode()
        return result
    }
}
