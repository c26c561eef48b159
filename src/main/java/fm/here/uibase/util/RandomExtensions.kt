/*
 * Draws random Dp values by handing their raw dp numbers to nextFloat and wrapping the result back
 * as Dp.
 */
package fm.here.uibase.util

import androidx.compose.runtime.Stable
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import fm.here.base.util.nextFloat
import kotlin.random.Random
import kotlin.ranges.ClosedRange

@Stable
fun Random.nextDp(
    from: Dp,
    until: Dp,
): Dp = nextFloat(
    from = from.value,
    until = until.value
).dp

/**
 * Passes endInclusive as the upper bound.
 */
@Stable
inline fun Random.nextDp(
    range: ClosedRange<Dp>,
): Dp = nextDp(range.start, range.endInclusive)
