/*
 * Turns a socket state flow into a Unit flow, so collectors learn only that a state arrived, not
 * which one.
 */
package fm.here.core.features.chat

import fm.here.api.sockets.SocketService
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

internal class ChatRepositoryMapFlow(
    private val unsafeTransform: Flow<SocketService.State>,
) : Flow<Unit> {
    override suspend fun collect(collector: FlowCollector<Unit>) =
        unsafeTransform.collect(ChatRepositoryMapSocketState<SocketService.State>(collector))
}
