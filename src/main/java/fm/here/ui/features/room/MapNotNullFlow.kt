/*
 * Adapts a flow of ResultWithError into a flow of feed lists: each collection collects the source
 * again and routes every value through MapNotNullCollector.
 */
package fm.here.ui.features.room

import fm.here.base.data.ResultWithError
import fm.here.core.features.room.data.FeedItem
import kotlinx.collections.immutable.PersistentList
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

/**
 * Emits the non-null results of [source].
 */
private class MapNotNullFlow(private val source: Flow<ResultWithError<*, *>>) : Flow<PersistentList<FeedItem>> {
  override suspend fun collect(collector: FlowCollector<PersistentList<FeedItem>>) {
    source.collect(MapNotNullCollector(collector = collector))
  }
}
