/*
 * Supplies the two-way converters Compose animations need for Long, Angle, Bp and BpOffset values.
 * Each converter is exposed as a VectorConverter extension on its type's companion, used like the
 * built-in Float.VectorConverter, and two Int helpers follow.
 */
package fm.here.ui.features.room.canvas

import androidx.compose.animation.core.AnimationVector1D
import androidx.compose.animation.core.AnimationVector2D
import androidx.compose.animation.core.TwoWayConverter

import fm.here.base.data.Angle
import fm.here.base.data.degrees
import fm.here.core.data.Bp
import fm.here.core.data.BpOffset
import fm.here.core.data.bp

/**
 * Goes through Float, so nanosecond values near 4 000 000 000 round-trip only to the nearest
 * multiple of 256.
 */
private val LongToVector: TwoWayConverter<Long, AnimationVector1D> =
    TwoWayConverter(
        convertToVector = { AnimationVector1D(it.toFloat()) },
        convertFromVector = { it.value.toLong() }
    )

val Long.Companion.VectorConverter: TwoWayConverter<Long, AnimationVector1D>
    get() = LongToVector

/**
 * Animates an angle by its value in degrees.
 */
private val AngleVectorConverter: TwoWayConverter<Angle, AnimationVector1D> =
    TwoWayConverter(
        convertToVector = { AnimationVector1D(it.degrees) },
        convertFromVector = { it.value.degrees }
    )

val Angle.Companion.VectorConverter: TwoWayConverter<Angle, AnimationVector1D>
    get() = AngleVectorConverter

private val BpToVector: TwoWayConverter<Bp, AnimationVector1D> =
    TwoWayConverter(
        convertToVector = { AnimationVector1D(it.value) },
        convertFromVector = { it.value.bp }
    )

val Bp.Companion.VectorConverter: TwoWayConverter<Bp, AnimationVector1D>
    get() = BpToVector

/**
 * Maps x to v1 and y to v2.
 */
private val BpOffsetToVector: TwoWayConverter<BpOffset, AnimationVector2D> =
    TwoWayConverter(
        convertToVector = { AnimationVector2D(it.x.value, it.y.value) },
        convertFromVector = { BpOffset(it.v1.bp, it.v2.bp) }
    )

val BpOffset.Companion.VectorConverter: TwoWayConverter<BpOffset, AnimationVector2D>
    get() = BpOffsetToVector

/**
 * Converts straight to Float with no density scaling.
 */
val Int.px: Float
    get() = this.toFloat()

/**
 * Divides before multiplying, so truncation happens first: 80.percentOf(4000) is 4000 / 100 * 80 =
 * 3200, but 50.percentOf(150) is 1 * 50 = 50.
 */
fun Int.percentOf(other: Int) = other / 100 * this
