/*
 * Jumps the grid to its first item without animation; it must be called from a coroutine.
 */
package fm.here.ui.features.emojipicker

import androidx.compose.foundation.lazy.grid.LazyGridState

internal suspend fun scrollGridToTop (
  gridState: LazyGridState
) = gridState.scrollToItem(0)
