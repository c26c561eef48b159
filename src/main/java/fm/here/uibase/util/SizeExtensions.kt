/*
 * Adds componentwise arithmetic and integer conversion for Size; the Float overloads add or
 * subtract the same amount on both width and height.
 */
package fm.here.uibase.util

import androidx.compose.ui.geometry.Size
import androidx.compose.ui.unit.IntSize
import kotlin.math.roundToInt

inline operator fun Size.plus(other: Size): Size =
    Size(
        width = width + other.width,
        height = height + other.height
    )

inline operator fun Size.plus(other: Float): Size =
    Size(
        width = width + other,
        height = height + other
    )

inline operator fun Size.minus(other: Size): Size =
    Size(
        width = width - other.width,
        height = height - other.height
    )

inline operator fun Size.minus(other: Float): Size =
    Size(
        width = width - other,
        height = height - other
    )

inline fun Size.roundToInt(): IntSize =
    IntSize(width = width.roundToInt(), height = height.roundToInt())

/**
 * Truncates toward zero, unlike roundToInt: width 2.7 gives 2 here and 3 there, and -2.7 gives -2
 * here and -3 there.
 */
inline fun Size.toInt(): IntSize =
    IntSize(width = width.toInt(), height = height.toInt())
