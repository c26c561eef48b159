/*
 * Fills its area with a solid colour and tiles a confetti drawable over it, shifted by a fraction
 * of one tile. The shift comes from a random generator seeded by the key or colour, so the same
 * input keeps the same pattern.
 */
package fm.here.design.components.profile

import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.graphics.drawscope.translate
import androidx.compose.ui.graphics.painter.Painter
import androidx.compose.ui.graphics.toArgb
import androidx.compose.ui.res.painterResource
import fm.here.design.R
import kotlin.math.ceil
import kotlin.math.roundToInt
import kotlin.random.Random

private class ConfettiPainter(
    private val confetti: Painter,
    private val color: Color,
    private val offset: Offset,
) : Painter() {
    /**
     * Unspecified, so the painter fills whatever size it is drawn at instead of reporting the tile
     * size.
     */
    override val intrinsicSize: Size
        get() = Size.Unspecified

    override fun DrawScope.onDraw() {
        drawRect(color)

        val cSize = confetti.intrinsicSize
        // The extra row and column fill the gap left by the shift; e.g. height 250 and tile 100
        // give ceil 2.5 = 3, plus 1 = 4 rows.
        val rows = ceil(size.height / cSize.height).roundToInt() + 1
        val columns = ceil(size.width / cSize.width).roundToInt() + 1

        // Offset components lie in 0 until 1, so the grid moves up and left by less than one tile.
        translate(
            left = -offset.x * cSize.width,
            top = -offset.y * cSize.height,
        ) {
            for (row in 0 until rows) {
                for (column in 0 until columns) {
                    translate(
                        left = column * cSize.width,
                        top = row * cSize.height,
                    ) {
                        with(confetti) {
                            draw(cSize)
                        }
                    }
                }
            }
        }
    }
}

@Composable
fun rememberConfettiPainter(
    key: String?,
    color: Color,
): Painter {
    val drawable = painterResource(R.drawable.confetti_tile)
    // Seeded from the key (or the color) so the same input always gets the same tile offset.
    val offset = remember(key, color) {
        // With a null key, every card of the same colour shares one offset.
        val random = Random(key?.hashCode() ?: color.toArgb())
        Offset(random.nextFloat(), random.nextFloat())
    }
    return remember(drawable, color, offset) {
        ConfettiPainter(
            confetti = drawable,
            color = color,
            offset = offset,
        )
    }
}
