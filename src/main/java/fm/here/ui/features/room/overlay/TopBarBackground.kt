/*
 * Draws a vertical gradient behind the content it modifies, fading from half-transparent dark
 * purple to transparent, then draws that content on top.
 */
package fm.here.ui.features.room.overlay

import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.drawscope.ContentDrawScope
import androidx.compose.ui.draw.DrawModifier
import fm.here.design.theme.ColorPalette

/**
 * As a data class, two instances with equal padding compare equal.
 */
internal data class TopBarBackground(val contentPadding: PaddingValues) : DrawModifier {
  /**
   * Built once per instance; with no start or end y given, the gradient spans the full height of
   * the rect it fills.
   */
  private val brush =
      Brush.verticalGradient(
          listOf(
              ColorPalette.darkPurple.copy(alpha = 0.5f),
              ColorPalette.darkPurple.copy(alpha = 0.0f),
          )
      )

  override fun ContentDrawScope.draw() {
    // The gradient grows by the top padding and shrinks by the bottom padding.
    val additionalHeight =
        contentPadding.calculateTopPadding().toPx() -
            contentPadding.calculateBottomPadding().toPx()
    // If the top padding is 24px and the bottom padding is 0px, a 56px-high layout gets an 80px
    // rect.
    drawRect(brush, size = size.copy(height = size.height + additionalHeight))
    // Content is drawn after the rect, so it sits above the gradient.
    drawContent()
  }
}
