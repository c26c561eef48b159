package fm.here.design.util

import androidx.compose.foundation.gestures.Orientation
import androidx.compose.foundation.lazy.LazyListLayoutInfo
import androidx.compose.foundation.lazy.LazyListState

/**
 * Animates scrolling to place the item at [index] centered in the viewport.
 *
 * Unlike [LazyListState.animateScrollToItem] which scrolls to place
 * the item at the start, this centers the item's midpoint in the viewport.
 *
 * @param index The index of the item to scroll to.
 */
suspend fun LazyListState.animatedScrollToItemCentered(index: Int) {
    val layout = layoutInfo
    // Only visible items have a measured size, so centering needs the target already on screen.
    val targetItemInfo = layout.visibleItemsInfo.find { it.index == index }

    if (targetItemInfo != null) {
        val containerSize = layout.containerSize
        val targetItemSize = targetItemInfo.size
        // A negative offset pulls the item down by half the leftover space. For example, container
        // 800 and item 200 give -300, leaving 300px on each side.
        val centeredOffset = (-containerSize + targetItemSize) / 2

        animateScrollToItem(index, centeredOffset)
    } else {
        // Item not visible, fall back to standard scroll
        animateScrollToItem(index)
    }
}

/**
 * Returns the size of the scrollable area, excluding content padding.
 */
private val LazyListLayoutInfo.containerSize: Int
    get() = singleAxisViewportSize - beforeContentPadding - afterContentPadding

/**
 * Returns the viewport size along the scrolling axis only.
 * Takes the vertical dimension for vertical lists, horizontal for horizontal lists.
 */
private val LazyListLayoutInfo.singleAxisViewportSize: Int
    get() = if (orientation == Orientation.Vertical) viewportSize.height else viewportSize.width
