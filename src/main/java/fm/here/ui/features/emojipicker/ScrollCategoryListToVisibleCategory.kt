/*
 * Animates the category list to center the category index held by the given State.
 */
package fm.here.ui.features.emojipicker

import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.runtime.State
import fm.here.design.util.animatedScrollToItemCentered

internal suspend fun scrollCategoryListToVisibleCategory(
  categoryListState: LazyListState,
  visibleCategoryIndexDelegate: State<Int>
) {
  // The index is read once, when the function is called, so later changes to the State don't
  // redirect a running scroll.
  val categoryIndex = visibleCategoryIndexDelegate.value
  categoryListState.animatedScrollToItemCentered(categoryIndex)
}
