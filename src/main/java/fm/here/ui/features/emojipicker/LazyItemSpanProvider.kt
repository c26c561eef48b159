/*
 * Turns an item-based grid span lambda into an index-based function over the stored list.
 */
package fm.here.ui.features.emojipicker

import androidx.compose.foundation.lazy.grid.GridItemSpan
import androidx.compose.foundation.lazy.grid.LazyGridItemSpanScope

class LazyItemSpanProvider (
  private val span: LazyGridItemSpanScope.(item: Any?) -> GridItemSpan,
  private val items: List<Any?>
) : (LazyGridItemSpanScope, Int) -> GridItemSpan {
  /**
   * Calling span(scope, …) supplies the scope as the lambda's receiver.
   */
  override fun invoke(scope: LazyGridItemSpanScope, index: Int) = span(scope,items[index])
}
