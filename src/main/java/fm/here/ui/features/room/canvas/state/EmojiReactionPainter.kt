/*
 * Painter that measures an emoji as 32 sp text and draws that layout centered in whatever area it
 * paints; its intrinsic size is the measured text size.
 */
package fm.here.ui.features.room.canvas.state

import androidx.compose.ui.Alignment
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.graphics.painter.Painter
import androidx.compose.ui.text.TextLayoutResult
import androidx.compose.ui.text.TextMeasurer
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.drawText
import androidx.compose.ui.unit.sp
import androidx.compose.ui.unit.toOffset
import androidx.compose.ui.unit.toSize
import fm.here.uibase.util.roundToInt
import kotlin.LazyThreadSafetyMode

/**
 * For emojis, we manually draw the measured text
 **/
class EmojiReactionPainter(
    private val measurer: TextMeasurer,
    val emoji: String,
) : Painter() {
    /**
     * Measured once on first access, without locking, then reused for size and every draw.
     */
    private val measured: TextLayoutResult by lazy(LazyThreadSafetyMode.NONE) {
        measurer.measure(emoji, TextStyle(fontSize = 32.sp))
    }

    override val intrinsicSize: Size
        get() = measured.size.toSize()

    override fun DrawScope.onDraw() {
        // Centers the text in the draw area: a 64×64 area and 40×44 layout give offset (12, 10).
        val offset = Alignment.Center.align(measured.size, size.roundToInt(), layoutDirection)
        drawText(measured, topLeft = offset.toOffset())
    }
}
