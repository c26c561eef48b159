/*
 * Draws a joystick indicator beneath the node's content, using the JoystickToolState checked on
 * each draw. While dragging, it paints the indicator rotated by the state's angle; otherwise,
 * while blasting, it paints a faint white circle. The painter is built from the Context read when
 * the node attaches.
 */
package fm.here.ui.features.room.overlay

import android.content.Context
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.drawscope.ContentDrawScope
import androidx.compose.ui.graphics.drawscope.withTransform
import androidx.compose.ui.graphics.painter.ColorPainter
import androidx.compose.ui.graphics.painter.Painter
import androidx.compose.ui.node.CompositionLocalConsumerModifierNode
import androidx.compose.ui.node.DrawModifierNode
import androidx.compose.ui.node.currentValueOf
import androidx.compose.ui.platform.LocalContext
import fm.here.design.components.room.JoystickIndicator
import fm.here.design.theme.ColorPalette

internal class JoystickIndicatorNode(
    var state: JoystickToolState,
) : Modifier.Node(),
    DrawModifierNode,
    CompositionLocalConsumerModifierNode {

    /**
     * This transparent placeholder lets draw run before onAttach replaces it with the real
     * indicator painter.
     */
    private var painter: Painter = ColorPainter(Color.Transparent)

    override fun onAttach() {
        val context: Context = currentValueOf(LocalContext)
        painter = JoystickIndicator(context)
    }

    override fun onMeasureResultChanged() {
        super.onMeasureResultChanged()
    }

    override fun ContentDrawScope.draw() {
        // Grow the drawing area so the painter stays centered over the node
        val startInset = (painter.intrinsicSize.minDimension - size.minDimension) / 2f
        val endInset = -startInset
        drawContext.transform.inset(endInset, endInset, endInset, endInset)
        try {
            // Dragging wins over blasting when both are set.
            if (state.isDragging) {
                val degrees = state.angle.degrees

                withTransform({
                    rotate(degrees, center)
                }) {
                    with(painter) {
                        draw(painter.intrinsicSize)
                    }
                }
            } else if (state.isBlasting) {
                drawCircle(ColorPalette.faintWhite)
            }
        } finally {
            // Undoing the earlier inset in finally means drawContent uses the node's own bounds
            // even if painting throws.
            drawContext.transform.inset(startInset, startInset, startInset, startInset)
        }

        drawContent()
    }
}
