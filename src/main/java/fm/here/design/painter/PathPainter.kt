/*
 * Fills a Path in one color, sized by the path's bounds.
 */
package fm.here.design.painter

import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.graphics.painter.Painter

data class PathPainter(val color: Color, val path: Path) : Painter() {

  /**
   * Bounds (10,10)-(30,30) give 20x20; the offset is dropped, yet drawing keeps the path's own
   * coordinates.
   */
  override val intrinsicSize: Size = path.getBounds().size

  override fun DrawScope.onDraw() {
    drawPath(path, color)
  }
}
