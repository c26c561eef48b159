/*
 * Wraps a painter so that layout sees a fixed intrinsic size and the wrapped painter is drawn at
 * that size. The composable converts the Dp size to pixels and remembers one wrapper per painter
 * and pixel size.
 */
package fm.here.design.painter

import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.graphics.painter.Painter
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.unit.DpSize
import androidx.compose.ui.unit.isSpecified

private class RequiredSizedPainter(
  private val requiredSize: Size,
  private val content: Painter
) : Painter() {

  override val intrinsicSize: Size get() = requiredSize

  /**
   * Ignores the scope's own size; content always receives requiredSize.
   */
  override fun DrawScope.onDraw() = with(content) { draw(requiredSize) }
}

/**
 * Returns a painter whose intrinsic size is [size], drawing this painter at that size.
 */
@Composable
fun Painter.withRequiredSize(size: DpSize): Painter {
  // Throws IllegalStateException if the size is unspecified.
  check(size.isSpecified)
  // For example, 24x24 dp at density 2 gives 48x48 px.
  val sizePx = with(LocalDensity.current) { size.toSize() }
  return remember(this, sizePx) { RequiredSizedPainter(sizePx, this) }
}
