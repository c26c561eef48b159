/*
 * Fills a Shape in one color at a fixed size.
 */
package fm.here.design.painter

import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Shape
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.graphics.drawOutline
import androidx.compose.ui.graphics.painter.Painter

data class ShapePainter(val color: Color, val shape: Shape, val size: Size) : Painter() {
  override val intrinsicSize: Size get() = size

  override fun DrawScope.onDraw() {
    // The outline uses the fixed size rather than the scope's size, and it is rebuilt on each draw
    // with the scope's layout direction and density.
    drawOutline(shape.createOutline(intrinsicSize, layoutDirection, this), color)
  }
}
