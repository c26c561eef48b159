/*
 * Wraps an upstream Unit flow so that each emission passes through ChatRepositoryMappedCollector,
 * which reloads chat summaries before forwarding Unit to the real collector.
 */
package fm.here.core.features.chat

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class ChatRepositoryMappedFlow(
    private val upstream: Flow<Unit>,
    private val repository: ChatRepository,
) : Flow<Unit> {
    override suspend fun collect(collector: FlowCollector<Unit>) {
        upstream.collect(ChatRepositoryMappedCollector(collector, repository))
    }
}
