/*
 * Modifier node that, once attached, hands drawing to the material ripple node. It gives that node
 * a color and an alpha that it reads from the theme's composition locals each time the ripple asks
 * for them. The locals are read through currentValueOf inside callbacks instead of being captured
 * when the node is built, so a ripple follows changes to content color or light mode provided
 * above it. Delegation happens in onAttach because currentValueOf needs an attached node.
 */
package fm.here.design.theme

import androidx.compose.foundation.interaction.InteractionSource
import androidx.compose.material.RippleDefaults
import androidx.compose.material.ripple.createRippleModifierNode
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ColorProducer
import androidx.compose.ui.graphics.isSpecified
import androidx.compose.ui.node.CompositionLocalConsumerModifierNode
import androidx.compose.ui.node.DelegatingNode
import androidx.compose.ui.node.currentValueOf
import androidx.compose.ui.unit.Dp

/**
 * Node that controls HereRipple drawing.
 */
internal class HereRippleNode(
    private val interactionSource: InteractionSource,
    private val bounded: Boolean,
    private val radius: Dp,
    private val color: Color,
) : DelegatingNode(), CompositionLocalConsumerModifierNode {
    override fun onAttach() {
        // The alpha always comes from LocalContentColor and LocalIsLightMode through
        // RippleDefaults, even when an explicit color is given.
        delegate(
            createRippleModifierNode(
                interactionSource = interactionSource,
                bounded = bounded,
                radius = radius,
                color = object : ColorProducer {
                    // An unspecified color, which is the default from ripple(), falls back to the
                    // current LocalContentColor.
                    override fun invoke(): Color {
                        return if (color.isSpecified) {
                            color
                        } else {
                            currentValueOf(LocalContentColor)
                        }
                    }
                },
                rippleAlpha = {
                    RippleDefaults.rippleAlpha(
                        contentColor = currentValueOf(LocalContentColor),
                        lightTheme = currentValueOf(LocalIsLightMode),
                    )
                },
            )
        )
    }
}
