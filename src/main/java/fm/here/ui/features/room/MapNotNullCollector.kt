/*
 * Forwards each non-null result of a ResultWithError to the wrapped collector as a feed list,
 * dropping null results.
 */
package fm.here.ui.features.room

import fm.here.base.data.ResultWithError
import fm.here.core.features.room.data.FeedItem
import kotlinx.collections.immutable.PersistentList
import kotlinx.coroutines.flow.FlowCollector

internal class MapNotNullCollector(
  private val collector: FlowCollector<PersistentList<FeedItem>>
) : FlowCollector<ResultWithError<*, *>> {
  override suspend fun emit(value: ResultWithError<*, *>) {
    value.result?.let {
      // Only the PersistentList type is checked at runtime; element types are not.
      @Suppress("UNCHECKED_CAST")
      collector.emit(it as PersistentList<FeedItem>)
    }
  }
}
