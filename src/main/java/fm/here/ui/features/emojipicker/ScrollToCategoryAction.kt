package fm.here.ui.features.emojipicker

import androidx.compose.foundation.lazy.grid.LazyGridState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

private class ScrollToCategoryAction (
  private val scope: CoroutineScope,
  private val gridState: LazyGridState,
  private val category: Map.Entry<EmojiPicker.State.HeaderItem, Int>
) : () -> Unit {
  /**
   * Launches in the given scope so the click returns at once; each rapid click starts its own
   * instant jump.
   */
  override fun invoke() {
    // The entry's value is the grid index of the category header
    scope.launch {
      gridState.scrollToItem(category.value)
    }
  }
}
