/*
 * Wraps a painter whose intrinsic size is in pixels at nativeDensity and reports that size in
 * pixels for the given Density, while drawing passes through unchanged at the draw size. For
 * example 300×300 at nativeDensity 3 becomes 100dp, which at density 2 is 200×200.
 */
package fm.here.design.painter

import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.graphics.painter.Painter
import androidx.compose.ui.unit.Density
import androidx.compose.ui.unit.DpSize
import androidx.compose.ui.unit.dp
import kotlin.math.absoluteValue

@Suppress("FunctionName")
fun Painter.withDensity(
    density: Density,
    nativeDensity: Float = 1f,
): Painter {
    return DensityPainter(density, nativeDensity, this)
}

private class DensityPainter(
    private val density: Density,
    private val nativeDensity: Float,
    private val delegate: Painter,
) : Painter() {
    init {
        // Rejects zero, negative, infinite and NaN densities, since the intrinsic size is divided
        // by it.
        check(nativeDensity.absoluteValue <= Float.MAX_VALUE && nativeDensity > 0f)
    }

    override val intrinsicSize: Size
        get() {
            return if (delegate.intrinsicSize != Size.Unspecified) {
                with(density) {
                    val scaledSize = delegate.intrinsicSize / nativeDensity
                    DpSize(scaledSize.width.dp, scaledSize.height.dp).toSize()
                }
            } else {
                Size.Unspecified
            }
        }

    override fun DrawScope.onDraw() = with(delegate) { draw(size) }
}
