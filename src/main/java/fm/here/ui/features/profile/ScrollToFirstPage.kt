/*
 * Asks the card stack to scroll back to page 0 with animation.
 */
package fm.here.ui.features.profile

import fm.here.design.components.profile.CardStackState

private suspend fun scrollToFirstPage(stackState: CardStackState) {
  stackState.animatedScrollToPage(0)
}
