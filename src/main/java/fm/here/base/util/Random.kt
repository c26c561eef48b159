package fm.here.base.util

import fm.here.base.data.Angle
import fm.here.base.data.degrees
import kotlin.random.Random
import kotlin.random.nextLong

/** Returns a random floating point number between from and until, 'from' inclusive, 'until' exclusive. */
fun Random.nextFloat(from: Float, until: Float): Float =
    if (from >= until) {
        // An empty or reversed range returns from instead of throwing, since nextDouble requires
        // from < until. Example: nextFloat(5f, 2f) is 5f.
        from
    } else {
        // Narrowing the double to float can round up to until, so until is not strictly excluded.
        nextDouble(from = from.toDouble(), until = until.toDouble()).toFloat()
    }

/** Returns a random floating point number between start and end of the range, start inclusive, end exclusive. */
fun Random.nextFloat(range: ClosedRange<Float>): Float =
    nextFloat(range.start, range.endInclusive)

/** Returns a random long number between start and end of the range, both inclusive. */
fun Random.nextLong(range: ClosedRange<Long>): Long =
    nextLong(range.start..range.endInclusive)

/** Returns a random angle between start and end of the range, start inclusive, end exclusive. */
fun Random.nextAngle(range: ClosedRange<Angle>): Angle =
    nextFloat(range.start.degrees, range.endInclusive.degrees).degrees
