/*
 * Draws a shape for chat list banners whose left edge slants inward toward the top.
 */
package fm.here.design.theme

import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Outline
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.Shape
import androidx.compose.ui.unit.Density
import androidx.compose.ui.unit.LayoutDirection

internal object ChatListBannerShape : Shape {

    override fun createOutline(size: Size, layoutDirection: LayoutDirection, density: Density): Outline =
        Outline.Generic(
            Path().apply {
                moveTo(size.width, 0f)
                lineTo(size.width, size.height)
                lineTo(0f, size.height)
                // The slant goes from the bottom-left corner to a quarter of the width along the
                // top. For a width of 200, the top edge runs from x = 50 to x = 200.
                lineTo(size.width / 4f, 0f)
                close()
            }
        )
}
