/*
 * Combines per-chat (id, message) pair flows into immutable id-to-message maps, rebuilt whenever
 * any source emits.
 */
package fm.here.core.features.chat

import fm.here.core.data.toImmutableMap
import fm.here.core.features.chat.data.ChatId
import fm.here.core.features.chat.data.ChatMessage
import kotlinx.collections.immutable.PersistentMap
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.combine

internal class LatestMessagesFlow(
    private val flows: Array<Flow<Pair<ChatId, ChatMessage>>>,
) : Flow<PersistentMap<ChatId, ChatMessage>> {

    override suspend fun collect(collector: FlowCollector<PersistentMap<ChatId, ChatMessage>>) {
        // No map appears until every source has emitted; toMap keeps the last pair for a repeated
        // id.
        combine(*flows) { values ->
            values.toMap().toImmutableMap()
        }.collect(collector)
    }
}
