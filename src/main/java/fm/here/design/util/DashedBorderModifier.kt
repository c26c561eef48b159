/*
 * Draws a dashed shape outline over a composable's content. Dash spacing is stretched so the
 * pattern closes evenly around the path. The path, its length and the dash effect are computed
 * once per size; each draw shifts by half the stroke, draws, and shifts back.
 */
package fm.here.design.util

import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.drawWithCache
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.PathEffect
import androidx.compose.ui.graphics.PathMeasure
import androidx.compose.ui.graphics.Shape
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import fm.here.uibase.util.minus
import kotlin.math.roundToInt

fun Modifier.dashedBorder(
    color: Color,
    width: Dp,
    shape: Shape,
    dashLength: Dp,
): Modifier {
    return drawWithCache {
        val strokeWidth = width.toPx()
        val path = shape.toPath(size - strokeWidth, layoutDirection, this)
        val measure = PathMeasure()
        measure.setPath(path, true)
        // The 1dp floor keeps the measured length positive for an empty path.
        val pathLength = measure.length.coerceAtLeast(1.dp.toPx())

        // Spread the dashes evenly so the pattern closes cleanly around the path
        val dashIntervals = pathLength / (pathLength / (2 * dashLength.toPx())).roundToInt()
        // Each on/off pair spans dashIntervals, split evenly. A 100px path with 8px dashes gives
        // 100/16 = 6.25, rounded to 6 pairs of about 16.67px, so dashes and gaps are each about
        // 8.33px.
        val pathEffect = PathEffect.dashPathEffect(
            intervals = floatArrayOf(dashIntervals / 2F, dashIntervals / 2F),
            phase = 0F,
        )
        onDrawWithContent {
            drawContent()
            drawContext.transform.translate(strokeWidth / 2, strokeWidth / 2)
            try {
                drawPath(
                    path = path,
                    color = color,
                    style = Stroke(
                        width = strokeWidth,
                        pathEffect = pathEffect,
                    ),
                )
            } finally {
                drawContext.transform.translate(strokeWidth / -2, strokeWidth / -2)
            }
        }
    }
}
