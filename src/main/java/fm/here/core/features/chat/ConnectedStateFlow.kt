/*
 * A flow that, on each collection, collects the upstream socket state flow through
 * ConnectedStateCollector, so collectors see only Connected states.
 */
package fm.here.core.features.chat

import fm.here.api.sockets.SocketService.State
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

public class ConnectedStateFlow(
    private val upstream: Flow<State>,
) : Flow<State> {

    override suspend fun collect(collector: FlowCollector<State>) {
        upstream.collect(ConnectedStateCollector(collector))
    }
}
