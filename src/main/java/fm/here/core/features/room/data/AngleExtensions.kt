package fm.here.core.features.room.data

import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.unit.DpOffset
import fm.here.base.data.Angle
import fm.here.base.data.degrees
import fm.here.base.data.radians
import fm.here.base.util.toFiniteFloatOrNull
import kotlin.math.atan2

/**
 * atan2 takes y first and gives the angle from the positive x axis, within -π..π radians; (0, 0)
 * gives zero.
 */
fun Offset.angle(): Angle = atan2(y = y, x = x).radians

fun DpOffset.angle(): Angle = atan2(y = y.value, x = x.value).radians

/**
 * This is the direction of the vector from this point to target. For example, from (0, 0) to (0,
 * 10) it is 90 degrees.
 */
fun DpOffset.angleTowards(target: DpOffset): Angle = (target - this).angle()

/**
 * Converts a `String` potentially representing a rotational angle to type `Angle`. The rotation
 * can be finite but extremely large, so values outside of ±596523 degrees are rejected and the
 * rest is normalized. Anything that can't be used yields [Angle.Zero].
 */
fun String?.toCoreRotationAngle(): Angle =
    this?.toFiniteFloatOrNull()
        ?.takeIf { it in -596523f..596523f }
        ?.degrees
        ?.normalize()
        ?: Angle.Zero
