/*
 * Adapts a collector of ChatId sets so it can collect ChatId-keyed persistent maps, with the map
 * values discarded.
 */
package fm.here.ui.features.share

import fm.here.core.features.chat.data.ChatId
import kotlinx.collections.immutable.ImmutableSet
import kotlinx.collections.immutable.PersistentMap
import kotlinx.coroutines.flow.FlowCollector

// Maps each emitted map to its key set.
class ShareManagerMapCollector(
	private val collector: FlowCollector<ImmutableSet<ChatId>>
) : FlowCollector<PersistentMap<ChatId, *>> {

	/**
	 * For example, the map {a→x, b→y} is emitted downstream as {a, b}.
	 */
	override suspend fun emit(value: PersistentMap<ChatId, *>) = collector.emit(value.keys)
}
