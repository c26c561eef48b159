/*
 * Draw modifier that paints a vertical purple gradient behind the bar's content and then draws the
 * content over it.
 */
package fm.here.ui.features.room.overlay

import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.ui.draw.DrawModifier
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.drawscope.ContentDrawScope

import fm.here.design.theme.ColorPalette

internal data class BottomBarBackground(
    val contentPadding: PaddingValues,
) : DrawModifier {
    // Fades from transparent to half-opaque dark purple towards the bottom
    private val brush =
        Brush.verticalGradient(
            listOf(
                ColorPalette.darkPurple.copy(alpha = 0f),
                ColorPalette.darkPurple.copy(alpha = 0.5f),
            ),
        )

    override fun ContentDrawScope.draw() {
        val topPadding =
            contentPadding
                .calculateTopPadding()
                .toPx()
        val bottomPadding =
            contentPadding
                .calculateBottomPadding()
                .toPx()
        // The rect starts at the top-left, and its height gains the bottom padding and loses the
        // top padding: 100px tall with 20px bottom and 10px top gives 110px.
        drawRect(
            brush,
            size =
                Size(
                    width = size.width,
                    height = size.height + bottomPadding - topPadding,
                ),
        )
        // This runs after drawRect, so the content sits on top of the gradient.
        drawContent()
    }
}
