package fm.here.design.components.profile

import androidx.compose.foundation.MutatePriority
import androidx.compose.foundation.gestures.ScrollScope
import androidx.compose.foundation.gestures.ScrollableState
import androidx.compose.foundation.gestures.animateScrollBy
import androidx.compose.foundation.gestures.scrollBy
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.unit.Density
import kotlin.math.floor
import kotlin.math.roundToInt

/**
 * Scroll position in pixels from 0 to maxValue; pages sit at multiples of pageSize.
 */
class CardStackState() : ScrollableState {
    /**
     * Converts the snap velocity threshold; stays 1 until set.
     */
    var density by mutableStateOf(Density(1f))
        internal set

    var value by mutableFloatStateOf(0f)
        internal set

    var maxValue by mutableIntStateOf(0)
        internal set
    var pageCount by mutableIntStateOf(0)
        internal set

    private val scrollState: ScrollableState =
        ScrollableState { delta ->
            val oldValue = value
            // Clamped to [0, maxValue]; the returned consumed delta leaves overscroll unconsumed.
            val newValue = (value + delta).coerceAtLeast(0f).coerceAtMost(maxValue.toFloat())
            value = newValue
            newValue - oldValue
        }

    override val canScrollForward: Boolean by derivedStateOf { value < maxValue }

    override val canScrollBackward: Boolean by derivedStateOf { value > 0f }

    /**
     * Example: maxValue 900, pageCount 4 gives 300; integer division truncates 1000 / 3 to 333.
     */
    val pageSize: Int get() = if (pageCount < 2) 0 else maxValue / (pageCount - 1)
    /**
     * At value 450 and pageSize 300, currentPage floors to 1, currentPageMiddle rounds to 2.
     */
    val currentPage by derivedStateOf { if (pageSize == 0) 0 else floor(value / pageSize).roundToInt() }
    val currentPageMiddle by derivedStateOf { if (pageSize == 0) 0 else (value / pageSize).roundToInt() }

    override val isScrollInProgress: Boolean
        get() = scrollState.isScrollInProgress

    override fun dispatchRawDelta(delta: Float): Float = scrollState.dispatchRawDelta(delta)

    override suspend fun scroll(
        scrollPriority: MutatePriority,
        block: suspend ScrollScope.() -> Unit,
    ) = scrollState.scroll(scrollPriority, block)

    /**
     * Instantly brings the item at [page] to the current value of the card stack.
     */
    suspend fun scrollToPage(page: Int) {
        // Out-of-range pages stop at 0 or maxValue through the clamping scroll.
        val offset = pageSize * page
        scrollBy(offset - value)
    }

    /**
     * Instantly brings the item at [value] to the current value of the card stack.
     */
    suspend fun scrollTo(value: Float) {
        scrollBy(value - this.value)
    }

    /**
     * Animates the card stack to bring the item at [page] to the current value of the card stack.
     */
    suspend fun animatedScrollToPage(page: Int) {
        animatedScrollTo(pageSize * page.toFloat())
    }

    /**
     * Animates the card stack to bring the item at [value] to the current value of the card stack.
     */
    suspend fun animatedScrollTo(value: Float) {
        animateScrollBy(value - this.value)
    }
}
