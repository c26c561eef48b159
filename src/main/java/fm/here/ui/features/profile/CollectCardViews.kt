/*
 * Reports each card the user lands on: stack page changes are delayed briefly, filtered to pages
 * above zero, deduplicated and sent as events.
 */
package fm.here.ui.features.profile

import androidx.compose.runtime.State
import androidx.compose.runtime.snapshotFlow
import fm.here.design.components.profile.CardStackState
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.onEach

internal suspend fun collectCardViews(
  stackState: CardStackState,
  currentSend: State<(Profile.Event) -> Unit>
) {
  val pages = snapshotFlow { stackState.currentPage }.onEach(::delayOnPageChange)
  // The filter runs before deduplication, so pages 1, 0, 1 report page 1 only once.
  val positivePages = PositivePageFlow(pages).distinctUntilChanged()
  positivePages.collectLatest { reportCardViewed(currentSend, it) }
}
