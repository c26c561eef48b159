/*
 * Merges per-chat summary flows into one stream of immutable maps keyed by chat id, rebuilt
 * whenever any source emits.
 */
package fm.here.core.features.chat

import fm.here.core.data.toImmutableMap
import fm.here.core.features.chat.data.ChatId
import fm.here.core.features.chat.data.ChatSummary
import kotlinx.collections.immutable.PersistentMap
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.combine

internal class ChatSummariesFlow(
    private val flows: Array<Flow<ChatSummary>>,
) : Flow<PersistentMap<ChatId, ChatSummary>> {

    override suspend fun collect(collector: FlowCollector<PersistentMap<ChatId, ChatSummary>>) {
        // Emits only after every source has emitted once; a duplicate id keeps the later array
        // entry.
        combine(*flows) { values ->
            values.associateBy { it.id }.toImmutableMap()
        }.collect(collector)
    }
}
