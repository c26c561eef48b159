/*
 * Range helpers that clamp, shift and measure float ranges.
 */
package fm.here.core.util

import kotlin.ranges.ClosedFloatingPointRange

fun ClosedFloatingPointRange<Float>.coerceIn(range: ClosedFloatingPointRange<Float>): ClosedFloatingPointRange<Float> {
    // Each end is clamped on its own, e.g. (-1..5).coerceIn(0..3) gives 0..3.
    return start.coerceIn(range) .. endInclusive.coerceIn(range)
}

operator fun ClosedFloatingPointRange<Float>.plus(value: Float): ClosedFloatingPointRange<Float> {
    return (start + value) .. (endInclusive + value)
}

/**
 * This is negative when start exceeds endInclusive.
 */
val ClosedFloatingPointRange<Float>.length get() = endInclusive - start
