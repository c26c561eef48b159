/*
 * Animates a pager to the given page, suspending until the animation ends.
 */
package fm.here.ui.features.room.canvas.elements

import androidx.compose.foundation.pager.PagerState

internal suspend fun scrollToSnapLensPage(pagerState: PagerState, page: Int) {
  pagerState.animateScrollToPage(page)
}
