/*
 * Wraps a painter so a brush fills the whole draw area before the wrapped painter draws on top,
 * keeping the wrapped painter's intrinsic size. The composable helpers remember the wrapper keyed
 * on the painter and the color or brush, reusing it until either changes.
 */
package fm.here.design.painter

import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.graphics.painter.Painter

@Suppress("FunctionName")
@Composable
fun Painter.withBackground(color: Color): Painter = remember(this, color) {
    BackgroundPainter(SolidColor(color), this)
}

@Suppress("FunctionName")
@Composable
fun Painter.withBackground(brush: Brush): Painter = remember(this, brush) {
    BackgroundPainter(brush, this)
}

private class BackgroundPainter(private val brush: Brush, private val content: Painter) : Painter() {
    override val intrinsicSize: Size
        get() = content.intrinsicSize

    override fun DrawScope.onDraw() {
        // Fills the full bounds first so the content is painted over it.
        drawRect(brush = brush)
        with(content) { draw(size) }
    }
}
