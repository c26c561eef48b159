/*
 * Stores an angle as a whole number of arc-seconds in an Int, so arithmetic stays exact except
 * where a Float factor or divisor forces rounding to the nearest second. Degrees and radians are
 * computed from the seconds on each read. normalize folds any value into the range from 0 up to
 * but not including 360 degrees, and snapTo rounds a normalized angle to the nearest multiple of a
 * normalized, positive step.
 */
package fm.here.base.data

import android.os.Parcelable
import kotlinx.parcelize.Parcelize
import kotlin.math.abs
import kotlin.math.roundToInt

@Parcelize
@JvmInline
value class Angle(private val seconds: Int) : Parcelable, Comparable<Angle> {

    val degrees: Float
        get() = seconds.toFloat() / SECONDS_IN_ONE_DEGREE

    val radians: Float
        get() = degrees / DEGREES_IN_ONE_RADIAN

    val absolute: Angle
        get() = Angle(abs(seconds))

    operator fun plus(other: Angle) = Angle(seconds + other.seconds)

    operator fun minus(other: Angle) = Angle(seconds - other.seconds)

    operator fun unaryMinus() = Angle(-seconds)

    operator fun times(scalar: Float) = Angle((seconds * scalar).roundToInt())

    operator fun times(scalar: Int) = Angle(seconds * scalar)

    operator fun div(divisor: Float) = Angle((seconds / divisor).roundToInt())

    /**
     * Integer division truncates toward zero, so an angle of 7 seconds divided by 2 holds 3
     * seconds, while the Float overload rounds to the nearest second.
     */
    operator fun div(divisor: Int) = Angle(seconds / divisor)

    override fun compareTo(other: Angle): Int = seconds.compareTo(other.seconds)

    fun isNormalized() = seconds in 0 until SECONDS_IN_FULL_CIRCLE

    /**
     * Kotlin's % keeps the sign of the dividend, so a negative remainder is shifted up by one full
     * circle: -90 degrees gives a remainder of -324000 seconds, which becomes 972000 seconds, or
     * 270 degrees.
     */
    fun normalize(): Angle = (seconds % SECONDS_IN_FULL_CIRCLE).let { remainder ->
        when {
            remainder < 0 -> Angle(SECONDS_IN_FULL_CIRCLE + remainder)
            else -> Angle(remainder)
        }
    }

    fun snapTo(every: Angle): Angle = seconds.let { seconds ->
        require(isNormalized())
        every.seconds.let { interval ->
            require(every.isNormalized())
            require(interval > 0)
            val remainder = seconds % interval
            when {
                // A remainder of half the step or more rounds up. Snapping 50 degrees to steps of
                // 30 degrees gives a remainder of 20 degrees, which is at least 15, so the result
                // is 50 - 20 + 30 = 60 degrees.
                remainder >= interval / 2 -> Angle(seconds - remainder + interval)
                else -> Angle(seconds - remainder)
            }
        }
    }

    companion object {

        /**
         * Only the Int and Float extension properties check these limits; the constructor and the
         * operators accept any seconds value.
         */
        const val MIN_DEGREES = -596523 // Slightly more than (Int.MIN_VALUE / 3600)
        const val MAX_DEGREES = 596523  // Slightly less than (Int.MAX_VALUE / 3600)

        const val MIN_RADIANS = -10411.291f // MIN_DEGREES * (PI / 180)
        const val MAX_RADIANS = 10411.291f  // MAX_DEGREES * (PI / 180)

        const val DEGREES_IN_ONE_RADIAN = 57.295776f // 180 / PI, ~57.2957795

        private const val MINUTES_IN_ONE_DEGREE = 60
        private const val SECONDS_IN_ONE_MINUTE = 60
        private const val DEGREES_IN_FULL_CIRCLE = 360

        const val SECONDS_IN_ONE_DEGREE = MINUTES_IN_ONE_DEGREE * SECONDS_IN_ONE_MINUTE
        private const val SECONDS_IN_FULL_CIRCLE = DEGREES_IN_FULL_CIRCLE * SECONDS_IN_ONE_DEGREE

        val Zero = Angle(0)
    }
}
