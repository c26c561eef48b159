/*
 * Draws a solid shape outline over a composable's content, kept inside its bounds. The outline is
 * built once per size in drawWithCache and reused by each draw pass, which shifts the canvas in by
 * half the stroke, strokes, then shifts back.
 */
package fm.here.design.util

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.drawWithCache
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Shape
import androidx.compose.ui.graphics.drawOutline
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.tooling.preview.PreviewLightDark
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import fm.here.design.theme.PreviewSurface

fun Modifier.simpleBorder(color: Color, shape: Shape, width: Dp): Modifier {
    return drawWithCache {
        val strokeWidth = width.toPx()
        // Both sides must exceed the stroke width. For example, a 6px stroke on a 4px-high view
        // takes the fill branch, where the whole area is painted in the color.
        if (size.width > strokeWidth && size.height > strokeWidth) {
            val x = strokeWidth / 2
            val y = strokeWidth / 2
            // The shape is one stroke smaller so that, drawn from half a stroke in, its centered
            // stroke reaches the edges exactly. A 64px box with an 8px stroke gets a 56px shape
            // drawn from (4,4), and the stroke covers 0 to 64.
            val inset = Size(
                (size.width - strokeWidth).coerceAtLeast(x),
                (size.height - strokeWidth).coerceAtLeast(y),
            )

            val outline = shape.createOutline(inset, layoutDirection, this)

            onDrawWithContent {
                drawContent()
                // Inset by half the stroke so the whole border stays inside the bounds
                drawContext.transform.inset(x, y, x, y)
                try {
                    drawOutline(
                        outline = outline,
                        color = color,
                        style = Stroke(width = strokeWidth),
                    )
                } finally {
                    // Undoes the inset even if drawing throws, so later drawing in this scope is
                    // not left shifted.
                    drawContext.transform.inset(-x, -y, -x, -y)
                }
            }
        } else {
            onDrawWithContent {
                drawContent()
                drawRect(color = color, size = size)
            }
        }
    }
}

@Composable
@PreviewLightDark
private fun SimpleBorderPreview() {
    PreviewSurface(padding = 8.dp) {
        Box(
            Modifier
                .size(64.dp)
                .simpleBorder(MaterialTheme.colorScheme.error, RoundedCornerShape(8.dp), 8.dp),
        )
    }
}
