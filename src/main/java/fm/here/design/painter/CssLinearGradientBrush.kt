package fm.here.design.painter

import android.graphics.Shader
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.geometry.center
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.LinearGradientShader
import androidx.compose.ui.graphics.ShaderBrush
import fm.here.base.data.Angle
import fm.here.base.data.degrees
import fm.here.uibase.util.rotateBy
import kotlin.math.abs
import kotlin.math.atan
import kotlin.math.sin
import kotlin.math.withSign

data class CssLinearGradientBrush private constructor(
    private val cssAngle: Angle,
    private val stops: List<Pair<Float, Color>>,
) : ShaderBrush() {

    init {
        // Fewer than two stops throws IllegalStateException when the brush is built.
        check(stops.size >= 2) { "gradients must have at least 2 stops" }
    }

    private enum class Quadrant(val xSign: Float, val ySign: Float) {
        Zero(1f, 1f),
        One(-1f, 1f),
        Two(-1f, -1f),
        Three(1f, -1f),
    }

    override fun createShader(size: Size): Shader {
        // The CSS angle is shifted by 90 degrees and normalized before it is classified into a
        // quadrant.
        val angle = (cssAngle + 90.degrees).normalize()
        val center = size.center

        val quadrant = when {
            angle > 270.degrees -> Quadrant.Three
            angle > 180.degrees -> Quadrant.Two
            angle > 90.degrees -> Quadrant.One
            else -> Quadrant.Zero
        }

        // Folds the angle into the first quadrant so one rotation serves all four; Quadrant
        // restores the signs afterwards.
        val quadAngle = when {
            angle > 270.degrees -> 360.degrees - angle
            angle > 180.degrees -> angle - 180.degrees
            angle > 90.degrees -> 180.degrees - angle
            else -> angle
        }

        val theta = atan(size.width / size.height) + quadAngle.radians
        // Half the gradient line length. For a 100x100 size with quadAngle 0, theta is 45 degrees,
        // the center distance is about 70.7, and halfLine is 50.
        val halfLine = center.getDistance() * abs(sin(theta))
        // Offset from the center to the start of the gradient line
        val offset = Offset(halfLine, 0f)
            .rotateBy(quadAngle)
            .let { it.copy(x = it.x.withSign(quadrant.xSign), y = it.y.withSign(quadrant.ySign)) }

        val colors = stops.map { (_, color) -> color }
        val positions = stops.map { (offset, _) -> offset }

        // The ends mirror each other about the center, so the gradient line always passes through
        // it.
        return LinearGradientShader(
            from = center + offset,
            to = center - offset,
            colors = colors,
            colorStops = positions,
        )
    }
}
