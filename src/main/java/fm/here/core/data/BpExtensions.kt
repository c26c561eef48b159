/*
 * Builds Bp from numbers and gives it arithmetic, min, max and clamping by unwrapping to Float,
 * computing and rewrapping.
 */
package fm.here.core.data

import kotlin.math.absoluteValue

val Float.bp: Bp get() = Bp(this)
val Double.bp: Bp get() = Bp(this.toFloat())
val Int.bp: Bp get() = Bp(this.toFloat())

/**
 * Infinity exceeds Float.MAX_VALUE and NaN fails the comparison, so both count as not finite.
 */
val Bp.isFinite get() = this.value.absoluteValue <= Float.MAX_VALUE

operator fun Bp.unaryMinus() = (-this.value).bp
operator fun Bp.plus(other: Bp) = (this.value + other.value).bp
operator fun Bp.minus(other: Bp) = (this.value - other.value).bp
/**
 * Returns a plain Float ratio, not a Bp: 6.bp / 2.bp is 3f.
 */
operator fun Bp.div(other: Bp) = (this.value / other.value)
operator fun Bp.div(other: Float) = (this.value / other).bp
operator fun Bp.div(other: Int) = (this.value / other).bp
operator fun Bp.times(other: Float) = (this.value * other).bp

fun min(a: Bp, b: Bp) = minOf(a.value, b.value).bp
fun max(a: Bp, b: Bp) = maxOf(a.value, b.value).bp

fun Bp.coerceIn(min: Bp, max: Bp) = value.coerceIn(min.value, max.value).bp
