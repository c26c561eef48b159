/*
 * Draws a wrapped painter at its own intrinsic size, or at a fallback size when it has none,
 * placed inside the draw area by an alignment instead of being stretched to fill it. The
 * composable helper converts a Dp fallback to pixels and remembers the resulting painter.
 */
package fm.here.design.painter

import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.graphics.painter.Painter
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.unit.DpSize
import androidx.compose.ui.unit.IntSize
import kotlin.math.roundToInt

class WrapContentPainter(
    private val alignment: Alignment = Alignment.Center,
    private val fallbackSize: Size = Size.Unspecified,
    private val content: Painter,
) : Painter() {
    /**
     * The content's own size wins; the fallback is used only when that size is Unspecified, and
     * the fallback may itself be Unspecified.
     */
    override val intrinsicSize: Size
        get() = content.intrinsicSize.takeIf { it != Size.Unspecified }
            ?: fallbackSize

    override fun DrawScope.onDraw() {
        val intrinsicSize = intrinsicSize

        if (intrinsicSize == Size.Unspecified) {
            // no intrinsic size, draw normally
            with(content) { draw(size) }
        } else {
            // For example, Center with an intrinsic 20x10 inside a 100x50 area gives offset (40,
            // 20).
            val alignedOffset = alignment.align(
                intrinsicSize.roundToInt(),
                size.roundToInt(),
                layoutDirection
            )

            val left = alignedOffset.x.toFloat()
            val top = alignedOffset.y.toFloat()

            drawContext.transform.translate(left, top)
            // Undoing the translation in finally keeps later drawing in this scope unshifted even
            // if the content throws.
            try {
                with(content) { draw(intrinsicSize) }
            } finally {
                drawContext.transform.translate(-left, -top)
            }
        }
    }
}

private fun Size.roundToInt() = IntSize(width.roundToInt(), height.roundToInt())

@Composable
fun Painter.withWrapContentSize(
    alignment: Alignment = Alignment.Center,
    fallbackSize: DpSize = DpSize.Unspecified,
): Painter {
    val fallbackPxSize = with(LocalDensity.current) { fallbackSize.toSize() }
    // The painter is rebuilt only when the receiver, alignment or the pixel fallback size changes.
    return remember(this, alignment, fallbackPxSize) {
        WrapContentPainter(
            alignment = alignment,
            fallbackSize = fallbackPxSize,
            content = this,
        )
    }
}
