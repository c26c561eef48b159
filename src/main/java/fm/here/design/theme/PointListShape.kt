/*
 * Defines a Compose Shape from a polygon in unit coordinates. The polygon path is built once, then
 * each outline request scales a copy of it to the layout size.
 */
package fm.here.design.theme

import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Outline
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.Shape
import androidx.compose.ui.graphics.asAndroidPath
import androidx.compose.ui.graphics.asComposePath
import androidx.compose.ui.unit.Density
import androidx.compose.ui.unit.LayoutDirection
import androidx.core.graphics.scaleMatrix

internal data class Point(val x: Float, val y: Float)

internal class PointListShape(private val points: List<Point>) : Shape {

    /**
     * The first point starts the path, each later point adds a line to it, and close() joins the
     * last point back to the first; an empty list gives an empty path.
     */
    private val path: Path =
        Path().apply {
            points.forEachIndexed { index, point ->
                when (index) {
                    0 -> moveTo(point.x, point.y)
                    else -> lineTo(point.x, point.y)
                }
            }
            close()
        }

    constructor(vararg points: Point) : this(points.toList())

    override fun createOutline(
        size: Size,
        layoutDirection: LayoutDirection,
        density: Density,
    ): Outline {
        // The stored path is in unit coordinates; scale it to the outline size.
        val unitPath = path
        // A fresh destination is used so the cached unit path is never changed.
        val scaled = Path().asAndroidPath()
        // Scales x by width and y by height; for example point (0.5, 1) on a 200×100 size becomes
        // (100, 100).
        unitPath.asAndroidPath().transform(scaleMatrix(size.width, size.height), scaled)
        return Outline.Generic(scaled.asComposePath())
    }
}
