/*
 * Wraps a painter with equal padding on every side: the intrinsic size grows by twice the padding
 * on each axis and the content draws inside an inset. The composable converts the Dp padding to
 * pixels with the current density and remembers the wrapper keyed on the painter and that pixel
 * value.
 */
package fm.here.design.painter

import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.graphics.painter.Painter
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.unit.Dp

@Suppress("FunctionName")
@Composable
fun Painter.withPadding(padding: Dp): Painter {
    val px = with(LocalDensity.current) { padding.toPx() }

    return remember(this, px) { PaddingPainter(px, this) }
}

private class PaddingPainter(private val paddingPx: Float, private val content: Painter) :
    Painter() {
    override val intrinsicSize: Size
        get() {
            val size = content.intrinsicSize
            return when (size) {
                Size.Unspecified -> Size.Unspecified
                // A zero-sized content gets no padding added.
                Size.Zero -> Size.Zero
                else -> Size(
                    height = size.height + paddingPx * 2,
                    width = size.width + paddingPx * 2,
                )
            }
        }

    override fun DrawScope.onDraw() {
        // Insetting shrinks the scope's size, so a 100×100 area with 8px padding draws the content
        // at 84×84, shifted by 8.
        drawContext.transform.inset(paddingPx, paddingPx, paddingPx, paddingPx)
        try {
            with(content) { draw(size) }
        } finally {
            // Undoes the inset even if drawing throws, so later drawing in this scope is not
            // shifted.
            drawContext.transform.inset(-paddingPx, -paddingPx, -paddingPx, -paddingPx)
        }
    }
}
