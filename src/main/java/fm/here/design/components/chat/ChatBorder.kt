package fm.here.design.components.chat

import androidx.compose.foundation.gestures.Orientation
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.graphics.drawscope.translate
import androidx.compose.ui.graphics.painter.Painter
import androidx.compose.ui.unit.LayoutDirection
import fm.here.design.media.MediaSource
import fm.here.uibase.util.roundToInt

/**
 * Modifier that draws a chat border frame built from [parts] around its content.
 */
public fun Modifier.chatFrame(
    parts: BorderParts<MediaSource>,
    edgeMode: EdgeMode,
): Modifier {
    return then(ChatFrameElement(parts, edgeMode))
}

/**
 * Draws [painter] at its intrinsic size, positioned by [alignment].
 *
 * When [stretchOrientation] is set, the painter's size along that axis is
 * replaced by the draw scope's size in that axis.
 *
 * Returns early when [painter] is null or the calculated size is empty.
 */
internal fun DrawScope.drawAligned(
    painter: Painter?,
    alignment: Alignment,
    stretchOrientation: Orientation? = null,
) {
    if (painter == null) return
    val painterSize = painter.intrinsicSize
    // An unspecified intrinsic size counts as zero, so the emptiness check below skips drawing.
    // With a stretch, the other axis stays zero and still skips.
    val baseSize = if (painterSize == Size.Unspecified) Size.Zero else painterSize
    val size =
        when (stretchOrientation) {
            // Only the stretched axis follows the scope. For example, a 4×12 painter in a 200-wide
            // scope draws at 200×12.
            Orientation.Horizontal -> baseSize.copy(width = this.size.width)
            Orientation.Vertical -> baseSize.copy(height = this.size.height)
            null -> baseSize
        }
    if (size.isEmpty()) return

    val offset = alignOffset(alignment, size, this.size, layoutDirection)
    translate(offset.x, offset.y) {
        with(painter) { draw(size) }
    }
}

private fun alignOffset(
    alignment: Alignment,
    size: Size,
    space: Size,
    layoutDirection: LayoutDirection,
): Offset {
    // Alignment works in whole pixels, so fractional sizes are rounded first and the resulting
    // offset is always integral.
    val aligned =
        alignment.align(
            size.roundToInt(),
            space.roundToInt(),
            layoutDirection,
        )
    return Offset(aligned.x.toFloat(), aligned.y.toFloat())
}
