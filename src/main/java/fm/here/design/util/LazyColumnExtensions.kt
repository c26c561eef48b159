package fm.here.design.util

import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.remember

suspend fun LazyListState.jumpToEnd() {
    val lastIndex = layoutInfo.totalItemsCount - 1
    if (lastIndex < 0) return
    this.animateScrollToItem(lastIndex)
}

suspend fun LazyListState.jumpToStart() {
    this.animateScrollToItem(0)
}

/**
 * Determines whether the first visible item in the [LazyListState] exceeds a sticky header item
 * threshold.
 *
 * The sticky threshold is determined by whether the list includes a stable sort item, which is
 * assumed to be positioned at the top of the list. If [listHasStableSortItem] is true, the
 * threshold index is set to `1`, meaning the first visible item should be checked against index 1.
 * If false, the threshold index is `0`.
 *
 * This compares the index of the first visible item against the threshold instead of
 * mapping item indices to pixel offsets.
 *
 * This method uses [derivedStateOf] to ensure that changes in [LazyListState] are efficiently
 * tracked and the function is only re-executed when necessary.
 *
 * @receiver The [LazyListState] whose visible items are being checked.
 * @param listHasStableSortItem Whether the list includes a stable sort item at the top, which
 *   affects the threshold index.
 * @return A [Boolean] indicating whether the first visible item is beyond the sticky threshold.
 */
@Composable
fun LazyListState.isBeyondStickyThresholdState(
    listHasStableSortItem: Boolean
): State<Boolean> {
    // Keyed on the state and the flag, so changing the flag builds a new derived state instead of
    // keeping the old threshold.
    return remember(this, listHasStableSortItem) {
        // Readers recompose only when the Boolean flips, not on every scroll frame.
        derivedStateOf {
            // The result is true only when the first visible index is strictly above the
            // threshold. That means index 2 or more with a stable sort item, and index 1 or more
            // without.
            val threshold = 1.takeIf { listHasStableSortItem } ?: 0
            this.firstVisibleItemIndex > threshold
        }
    }
}
