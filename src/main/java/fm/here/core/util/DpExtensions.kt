/*
 * A Dp is finite unless its value is infinite or NaN, because abs(NaN) <= MAX_VALUE is false.
 */
package fm.here.core.util

import androidx.compose.ui.unit.Dp
import kotlin.math.abs

val Dp.isFinite: Boolean get() = abs(value) <= Float.MAX_VALUE
