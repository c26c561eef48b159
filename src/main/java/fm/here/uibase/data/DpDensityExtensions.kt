/*
 * Scales a DpDensity by a Float; div returns a plain Float, not a DpDensity.
 */
package fm.here.uibase.data

import kotlin.math.absoluteValue

/**
 * NaN and both infinities fail this check.
 */
val DpDensity.isFinite: Boolean get() = value.absoluteValue <= Float.MAX_VALUE

inline operator fun DpDensity.times(other: Float): DpDensity = DpDensity(this.value * other)

inline operator fun DpDensity.div(other: Float): Float = this.value / other
