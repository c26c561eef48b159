package fm.here.design.painter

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
import androidx.compose.ui.graphics.Shader
import androidx.compose.ui.graphics.ShaderBrush
import androidx.compose.ui.graphics.painter.BrushPainter
import androidx.compose.ui.unit.dp

import fm.here.base.data.Angle
import fm.here.base.data.degrees
import fm.here.design.components.Slider
import fm.here.design.components.Text
import fm.here.design.theme.ColorPalette
import fm.here.design.theme.PreviewSurface

import kotlinx.collections.immutable.persistentListOf

import kotlin.math.PI
import kotlin.math.cos
import kotlin.math.roundToInt
import kotlin.math.sin

/**
 * Simulates the CSS linear-gradient painter.
 */
class CssLinearGradientBrush(
    cssAngle: Angle,
    private val colors: List<Pair<Float, Color>>,
) : ShaderBrush() {
    /**
     * Mapping from the CSS angle into cos/sin space, where y grows downward. CSS 0deg gives -PI/2,
     * so the offset below is (0, -side/2), pointing up.
     */
    private val mathAngle = -cssAngle.radians - (PI / 2.0)

    override fun createShader(size: Size): Shader {
        // The gradient line is as long as the longer side, centred on the box. For 300x200 it runs
        // 150 each way from the centre. Corners past its ends take the end colours, because the
        // shader clamps by default.
        val side: Float = size.width.coerceAtLeast(size.height)
        // Half of the gradient line, pointing in the gradient direction
        val offset = Offset(
            x = (cos(mathAngle) * side / 2f).toFloat(),
            y = (sin(mathAngle) * side / 2f).toFloat(),
        )
        // The stops are fractions from `from` (0) to `to` (1), in the same order as the colours.
        return LinearGradientShader(
            from = size.center + (offset * -1f),
            to = size.center + offset,
            colorStops = colors.map { (position, _) -> position },
            colors = colors.map { (_, color) -> color },
        )
    }
}

/**
 * Spreads the colours evenly: 3 colours give stops 0, 0.5 and 1.
 */
fun CssLinearGradientBrush(cssAngle: Angle, colors: List<Color>) = CssLinearGradientBrush(cssAngle, colors.mapIndexed { i, color ->
    i.toFloat() / (colors.size - 1) to color
})

@Composable
fun CssLinearGradientBrushPreview(
    initialAngle: Angle = 60.degrees,
) = PreviewSurface {
    var angle by remember { mutableFloatStateOf(initialAngle.degrees) }
    // One brush paints three boxes of different shapes, so each box gets a shader built for its
    // own size.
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
            Box(Modifier.weight(1f).clip(RoundedCornerShape(20.dp)).paint(BrushPainter(brush)))
            Column(Modifier.weight(2f), verticalArrangement = Arrangement.spacedBy(8.dp)) {
                Box(Modifier.aspectRatio(1f).clip(RoundedCornerShape(20.dp)).paint(BrushPainter(brush)))
                Box(Modifier.aspectRatio(1.5f).clip(RoundedCornerShape(20.dp)).paint(BrushPainter(brush)))
            }
        }

        // steps = 35 gives 37 positions over 1080 degrees, which is one every 30 degrees.
        Slider(angle, { angle = it }, ColorPalette.white, range = -360f..720f, steps = 35)
        Text("Angle: ${angle.roundToInt()} deg")
    }
}
