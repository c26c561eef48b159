/*
 * Emits Unit downstream for each socket state received, so the state itself never reaches the
 * wrapped collector.
 */
package fm.here.core.features.chat

import fm.here.api.sockets.SocketService
import kotlinx.coroutines.flow.FlowCollector

internal class ChatRepositoryMapSocketState<T>(
    private val unsafeFlow: FlowCollector<Unit>,
) : FlowCollector<SocketService.State> {
    override suspend fun emit(value: SocketService.State) =
        unsafeFlow.emit(Unit)
}
