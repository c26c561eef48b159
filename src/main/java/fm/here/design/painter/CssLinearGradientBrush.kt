/*
 * Builds a shader brush that follows CSS linear-gradient angles: the angle becomes a start and an
 * end point placed symmetrically around the center of the draw area. createShader folds the angle
 * into one quadrant, sizes the half-line from the half-diagonal and the folded angle, and then
 * mirrors the offset back with that quadrant's signs. A list-of-colors factory spaces stops
 * evenly, and a preview lets the angle be dragged across three box shapes.
 */
package fm.here.design.painter

import android.graphics.Shader
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.paint
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.geometry.center
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.LinearGradientShader
import androidx.compose.ui.graphics.ShaderBrush
import androidx.compose.ui.graphics.painter.BrushPainter
import androidx.compose.ui.unit.dp
import fm.here.base.data.Angle
import fm.here.base.data.degrees
import fm.here.design.components.Slider
import fm.here.design.components.Text
import fm.here.design.theme.ColorPalette
import fm.here.design.theme.PreviewSurface
import fm.here.uibase.util.rotateBy
import kotlin.math.abs
import kotlin.math.atan
import kotlin.math.roundToInt
import kotlin.math.sin
import kotlin.math.withSign
import kotlinx.collections.immutable.persistentListOf

data class CssLinearGradientBrush(
    private val cssAngle: Angle,
    private val stops: List<Pair<Float, Color>>,
) : ShaderBrush() {

    init {
        // Each pair is a stop position and its color; construction throws IllegalStateException
        // with fewer than two.
        check(stops.size >= 2) { "gradients must have at least 2 stops" }
    }

    /**
     * Signs that mirror an offset worked out in the first quadrant back into the quadrant the
     * angle falls in.
     */
    private enum class Quadrant(val xSign: Float, val ySign: Float) {
        Zero(1f, 1f),
        One(-1f, 1f),
        Two(-1f, -1f),
        Three(1f, -1f),
    }

    override fun createShader(size: Size): Shader {
        // Shifting by 90 degrees moves CSS's upward zero onto the x-axis; for example CSS 90
        // (toward the right) becomes 180.
        val angle = (cssAngle + 90.degrees).normalize()
        val center = size.center

        val quadrant = when {
            angle > 270.degrees -> Quadrant.Three
            angle > 180.degrees -> Quadrant.Two
            angle > 90.degrees -> Quadrant.One
            else -> Quadrant.Zero
        }

        // Folds the angle into 0..90 so the trigonometry below only needs first-quadrant values;
        // exact 90, 180 and 270 take the lower branch, so 180 gives 0.
        val quadAngle = when {
            angle > 270.degrees -> 360.degrees - angle
            angle > 180.degrees -> angle - 180.degrees
            angle > 90.degrees -> 180.degrees - angle
            else -> angle
        }

        // The half-diagonal times sin(atan(w/h) + q) expands to (width·cos q + height·sin q) / 2
        // for the folded angle q; q = 0 gives width / 2.
        val theta = atan(size.width / size.height) + quadAngle.radians
        val halfLine = center.getDistance() * abs(sin(theta))
        // Offset from the center to the start of the gradient line
        val offset = Offset(halfLine, 0f)
            .rotateBy(quadAngle)
            .let { it.copy(x = it.x.withSign(quadrant.xSign), y = it.y.withSign(quadrant.ySign)) }

        // Both lists keep stop order, so colors and positions stay paired index by index.
        val colors = stops.map { (_, color) -> color }
        val positions = stops.map { (offset, _) -> offset }

        // With CSS 90 the quadrant is One and the offset is (−width/2, 0), so the shader runs from
        // the middle of the left edge to the middle of the right edge.
        return LinearGradientShader(
            from = center + offset,
            to = center - offset,
            colors = colors,
            colorStops = positions,
        )
    }
}

/**
 * Spaces colors evenly from 0 to 1, so three colors get 0, 0.5 and 1; one or zero colors fail the
 * stop check.
 */
fun CssLinearGradientBrush(cssAngle: Angle, colors: List<Color>) = CssLinearGradientBrush(cssAngle, colors.mapIndexed { i, color ->
    i.toFloat() / (colors.size - 1) to color
})

@Composable
fun CssLinearGradientBrushPreview(
    initialAngle: Angle = 60.degrees,
) = PreviewSurface {
    // Holds raw degrees for the slider; the brush below is rebuilt whenever it changes.
    var angle by remember { mutableFloatStateOf(initialAngle.degrees) }
    val brush = remember(angle) {
        CssLinearGradientBrush(
            angle.degrees,
            persistentListOf(
                ColorPalette.hereRed,
                ColorPalette.hereOrange,
                ColorPalette.hereYellow,
                ColorPalette.hereGreen,
                ColorPalette.hereSeafoam,
                ColorPalette.hereBlue,
                ColorPalette.hereViolet,
            )
        )
    }

    Column(Modifier.fillMaxWidth().padding(16.dp)) {
        Row(
            Modifier.fillMaxWidth().height(400.dp),
            horizontalArrangement = Arrangement.spacedBy(8.dp),
            verticalAlignment = Alignment.Top,
        ) {
            // The same brush on a tall box, a square and a wide box shows how the gradient line
            // follows each aspect ratio.
            Box(Modifier.weight(1f).clip(RoundedCornerShape(20.dp)).paint(BrushPainter(brush)))
            Column(Modifier.weight(2f), verticalArrangement = Arrangement.spacedBy(8.dp)) {
                Box(Modifier.aspectRatio(1f).clip(RoundedCornerShape(20.dp)).paint(BrushPainter(brush)))
                Box(Modifier.aspectRatio(1.5f).clip(RoundedCornerShape(20.dp)).paint(BrushPainter(brush)))
            }
        }

        // The range runs past a single turn in both directions so angles outside 0..360 can be
        // tried.
        Slider(angle, { angle = it }, ColorPalette.white, valueRange = -360f..720f, steps = 35)
        Text("Angle: ${angle.roundToInt()} deg")
    }
}
