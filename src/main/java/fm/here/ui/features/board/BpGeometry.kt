package fm.here.ui.features.board

import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import fm.here.core.data.Bp
import fm.here.core.data.BpOffset
import fm.here.core.data.BpRect
import fm.here.core.data.BpSize
import fm.here.core.data.bp
import fm.here.core.data.minus
import fm.here.core.data.plus
import fm.here.uibase.data.DpDensity
import fm.here.uibase.data.PxDensity

// Board geometry: points, sizes and rectangles in board units (Bp), and their screen conversions.

operator fun BpOffset.plus(other: BpOffset) = BpOffset(x + other.x, y + other.y)

operator fun BpOffset.minus(other: BpOffset) = BpOffset(x - other.x, y - other.y)

operator fun BpOffset.times(factor: Float) = BpOffset((x.value * factor).bp, (y.value * factor).bp)

val BpRect.width: Bp get() = right - left

val BpRect.height: Bp get() = bottom - top

val BpRect.origin: BpOffset get() = BpOffset(left, top)

val BpRect.size: BpSize get() = BpSize(width, height)

val BpRect.center: BpOffset get() = BpOffset(((left.value + right.value) / 2).bp, ((top.value + bottom.value) / 2).bp)

val BpSize.center: BpOffset get() = BpOffset((width.value / 2).bp, (height.value / 2).bp)

fun BpRect(origin: BpOffset, size: BpSize) = BpRect(origin.x, origin.y, origin.x + size.width, origin.y + size.height)

fun BpRect.translate(offset: BpOffset) = BpRect(left + offset.x, top + offset.y, right + offset.x, bottom + offset.y)

/**
 * Moves the rectangle the least distance that puts it inside [borders]; a rectangle larger than
 * the borders is centered on them along that axis. Null borders leave it where it is.
 */
fun BpRect.coerceInside(borders: BpRect?): BpRect {
    if (borders == null) return this
    fun shift(start: Float, end: Float, min: Float, max: Float): Float = when {
        end - start > max - min -> (min + max) / 2 - (start + end) / 2
        start < min -> min - start
        end > max -> max - end
        else -> 0f
    }
    val dx = shift(left.value, right.value, borders.left.value, borders.right.value)
    val dy = shift(top.value, bottom.value, borders.top.value, borders.bottom.value)
    return translate(BpOffset(dx.bp, dy.bp))
}

/** Pixels for this length at the given pixel density. */
operator fun Bp.times(density: PxDensity): Float = value * density.value

/** Dp value for this length at the given dp density. */
operator fun Bp.times(density: DpDensity): Float = value * density.value

fun Bp.toDp(density: DpDensity): Dp = (value * density.value).dp
