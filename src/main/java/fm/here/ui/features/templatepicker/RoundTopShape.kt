/*
 * Builds a shape whose top edge is one upward quadratic curve and whose sides and bottom are
 * straight lines, with the curve's depth set in Dp and converted to pixels against the current
 * density.
 */
package fm.here.ui.features.templatepicker

import androidx.compose.ui.graphics.Outline
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.Shape
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.unit.Density
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.LayoutDirection

internal class RoundTopShape(val curveHeight: Dp) : Shape {
    override fun createOutline(
        size: Size,
        layoutDirection: LayoutDirection,
        density: Density
    ): Outline {

        val curveHeightPx = with(density) { curveHeight.toPx() }
        val path = Path().apply {
            moveTo(0f, curveHeightPx)
            // With the control point at mid-width and y=0, the curve peaks at half of
            // curveHeightPx, so a 40 px curve height reaches y=20 at the centre.
            quadraticBezierTo(size.width / 2, 0f, size.width, curveHeightPx)
            lineTo(size.width, size.height)
            lineTo(0f, size.height)
            lineTo(0f, curveHeightPx)
        }
        return Outline.Generic(path)
    }
}
