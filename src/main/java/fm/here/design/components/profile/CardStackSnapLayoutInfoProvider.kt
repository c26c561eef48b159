/*
 * Tells snap flinging where to land on the card stack. A decay estimate cut down to whole pages
 * gives the approach distance, and the snap offset then moves the scroll value to a page boundary
 * picked by fling speed and direction.
 */
package fm.here.design.components.profile

import androidx.compose.animation.core.calculateTargetValue
import androidx.compose.animation.core.exponentialDecay
import androidx.compose.foundation.gestures.snapping.SnapLayoutInfoProvider
import androidx.compose.ui.unit.dp
import kotlin.math.abs
import kotlin.math.ceil
import kotlin.math.floor
import kotlin.math.round
import kotlin.math.sign
import kotlin.ranges.coerceAtLeast

internal class CardStackSnapLayoutInfoProvider(val state: CardStackState) : SnapLayoutInfoProvider {
    override fun calculateApproachOffset(
        velocity: Float,
        decayOffset: Float,
    ): Float {
        val decayAnimationSpec = exponentialDecay<Float>(frictionMultiplier = 1.5f)
        val offset = decayAnimationSpec.calculateTargetValue(0f, velocity)

        val pageSize = state.pageSize
        if (pageSize <= 0) return offset

        val estimatedNumberOfItemsInDecay = floor(abs(offset) / pageSize)

        // Example: pageSize 300, offset 1000 gives 3 whole pages and an approach of 900 - 300 =
        // 600, holding one page back for the snap step.
        val approachOffset = pageSize * estimatedNumberOfItemsInDecay - pageSize

        val finalDecayOffset = approachOffset.coerceAtLeast(0f)

        // A zero approach is returned unsigned, so short flings rely on the snap offset alone.
        return if (finalDecayOffset == 0f) finalDecayOffset else sign(velocity) * finalDecayOffset
    }

    override fun calculateSnapOffset(velocity: Float): Float {
        val value = state.value
        val pageSize = state.pageSize
        if (pageSize <= 0) return 0f

        val absVelocity = abs(velocity)

        // Below the 400dp threshold the nearest page wins; faster flings round toward their
        // direction. For value 310 and pageSize 300, positive velocity gives page 2, otherwise
        // page 1.
        val snapToIndex =
            when {
                // Low velocity
                absVelocity < with(state.density) { 400.dp.toPx() } -> round(value / pageSize)
                // Velocity to the left or to the right
                velocity > 0 -> ceil(value / pageSize)
                else -> floor(value / pageSize)
            }

        return pageSize * snapToIndex - value
    }
}
