/*
 * Converts DpOffset to pixels and builds or rotates offsets by an Angle. The polar builder lays
 * the distance along the positive x axis and then calls rotateBy, so both use the same rotation
 * direction.
 */
package fm.here.uibase.util

import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.DpOffset
import androidx.compose.ui.unit.dp

import fm.here.base.data.Angle

import kotlin.math.cos
import kotlin.math.sin
import kotlin.math.sqrt

/** [DpOffset]をpx単位に変換する */
inline fun DpOffset.toPx(pxDensity: Float): Offset {
    // Multiplies the raw dp number by the scale, so 10dp at 2.5 gives 25px.
    val x = this.x.value * pxDensity
    val y = this.y.value * pxDensity
    return Offset(x, y)
}

/** 各[DpOffset]の座標に[value]を掛ける */
inline operator fun DpOffset.times(value: Float): DpOffset {
    return DpOffset(this.x * value, this.y * value)
}

/** 各[DpOffset]の座標を[value]で割る */
inline operator fun DpOffset.div(value: Float): DpOffset {
    return DpOffset(this.x / value, this.y / value)
}

/** 各[DpOffset]の座標を[value]で割る */
inline operator fun DpOffset.div(value: Dp): Offset {
    // Dp divided by Dp gives a unitless Float, so the result is a ratio Offset.
    return Offset(x / value, y / value)
}

/** [DpOffset]の距離 */
inline val DpOffset.distance: Dp
    get() {
        val xv = x.value
        val yv = y.value
        return Dp(sqrt(xv * xv + yv * yv))
    }

/** 極座標表現でDpOffsetを生成する */
inline fun DpOffset(angle: Angle, distance: Dp): DpOffset {
    return DpOffset(distance, 0.dp).rotateBy(angle)
}

/**
 * 時計回りにrotate
 * @see [Angle]
 */
inline fun DpOffset.rotateBy(angle: Angle): DpOffset {
    val rad = angle.radians
    val cosValue = cos(rad)
    val sinValue = sin(rad)

    // This is the standard rotation matrix, so (1,0) turned by π/2 radians gives (0,1), which
    // points downward on a screen whose y grows down.
    val rotatedX = x * cosValue - y * sinValue
    val rotatedY = x * sinValue + y * cosValue

    return DpOffset(rotatedX, rotatedY)
}
