/*
 * Turns a flow of ChatId-keyed persistent maps, whatever their value type, into a flow of their
 * key sets, routing each collect through ShareManagerMapCollector.
 */
package fm.here.ui.features.share

import fm.here.core.features.chat.data.ChatId
import kotlinx.collections.immutable.ImmutableSet
import kotlinx.collections.immutable.PersistentMap
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class ShareManagerMapFlow(
	private val flow: Flow<PersistentMap<ChatId, *>>
) : Flow<ImmutableSet<ChatId>> {

	override suspend fun collect(collector: FlowCollector<ImmutableSet<ChatId>>) =
		flow.collect(ShareManagerMapCollector(collector))
}
