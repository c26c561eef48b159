/*
 * Converts plain numbers to Angle, throwing IllegalArgumentException for values outside the degree
 * or radian limits before multiplying into seconds. Float inputs round to the nearest second, so
 * 1.5f.degrees holds 5400 seconds and 1f.radians about 206265.
 */
package fm.here.base.data

import androidx.annotation.CheckResult
import kotlin.math.roundToInt

val Int.degrees: Angle
    @CheckResult get() {
        require(this in Angle.MIN_DEGREES..Angle.MAX_DEGREES)
        return Angle(this * Angle.SECONDS_IN_ONE_DEGREE)
    }

val Float.degrees: Angle
    @CheckResult get() {
        require(this in Angle.MIN_DEGREES.toFloat()..Angle.MAX_DEGREES.toFloat())
        return Angle((this * Angle.SECONDS_IN_ONE_DEGREE).roundToInt())
    }

val Float.radians: Angle
    @CheckResult get() {
        require(this in Angle.MIN_RADIANS..Angle.MAX_RADIANS)
        return Angle((this * Angle.SECONDS_IN_ONE_DEGREE * Angle.DEGREES_IN_ONE_RADIAN).roundToInt())
    }
