/*
 * Draws a string as a painter. The composable merges the given style, remembers a text measurer,
 * and keeps one painter per measurer, text and merged style. Each draw measures the text within
 * the draw scope's bounds, stores the measured size as snapshot state, and then draws the
 * resulting layout.
 */
package fm.here.design.painter

import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.graphics.painter.Painter
import androidx.compose.ui.text.TextMeasurer
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.drawText
import androidx.compose.ui.text.rememberTextMeasurer
import androidx.compose.ui.unit.Constraints
import androidx.compose.ui.unit.toSize
import fm.here.design.theme.LocalTextStyle
import fm.here.design.theme.rememberMergedTextStyle
import kotlin.math.roundToInt

private class TextPainter(
  val measurer: TextMeasurer,
  val text: String,
  val style: TextStyle
) : Painter() {

  // Updated with the measured text size on each draw.
  override var intrinsicSize by mutableStateOf(Size.Unspecified)

  override fun DrawScope.onDraw() {
    val result = measurer.measure(
      text = text,
      style = style,
      constraints = Constraints(maxWidth = size.width.roundToInt(), maxHeight = size.height.roundToInt())
    )
    // Because this is snapshot state, readers of intrinsicSize are invalidated when the measured
    // size changes. Before the first draw it is Unspecified.
    intrinsicSize = result.size.toSize()
    drawText(result)
  }
}

@Composable
fun rememberTextPainter(
  text: String,
  style: TextStyle = LocalTextStyle.current
): Painter {
  val mergedStyle = rememberMergedTextStyle(style)
  val measurer = rememberTextMeasurer()
  return remember(measurer, text, mergedStyle) { TextPainter(measurer, text, mergedStyle) }
}
