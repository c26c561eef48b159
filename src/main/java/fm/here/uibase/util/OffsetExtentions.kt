/*
 * Converts between polar and Cartesian offsets and adds rounding, dp and subtraction helpers.
 * Offset(angle, distance) lays the distance along x and turns it with rotateBy, so angle() of the
 * result returns that angle.
 */
package fm.here.uibase.util

import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.unit.Density
import androidx.compose.ui.unit.DpOffset
import androidx.compose.ui.unit.IntOffset
import fm.here.base.data.Angle
import fm.here.base.data.radians
import kotlin.math.atan2
import kotlin.math.cos
import kotlin.math.roundToInt
import kotlin.math.sin

inline fun Offset(angle: Angle, distance: Float): Offset =
    Offset(x = distance, y = 0f).rotateBy(angle)

inline fun Offset.angle(): Angle = atan2(y = y, x = x).radians

fun Offset.roundToInt(): IntOffset =
    IntOffset(x = x.roundToInt(), y = y.roundToInt())

inline fun Offset.toDp(density: Density): DpOffset =
    with(density) {
        DpOffset(x = x.toDp(), y = y.toDp())
    }

inline operator fun Offset.minus(other: Offset): Offset =
    Offset(x = x - other.x, y = y - other.y)

/**
 * Applies the standard 2D rotation matrix: a quarter turn maps (2, 0) to about (0, 2), which
 * points down on a y-down screen.
 */
fun Offset.rotateBy(angle: Angle): Offset {
    val radians = angle.radians
    val cos = cos(radians)
    val sin = sin(radians)
    return Offset(
        x = x * cos - y * sin,
        y = x * sin + y * cos
    )
}
