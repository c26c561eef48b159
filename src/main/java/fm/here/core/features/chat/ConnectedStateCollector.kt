/*
 * Passes only the Connected socket state to the downstream collector and drops every other state;
 * repeated Connected values are each forwarded.
 */
package fm.here.core.features.chat

import fm.here.api.sockets.SocketService.State
import fm.here.api.sockets.SocketService.State.Connected
import kotlinx.coroutines.flow.FlowCollector

public class ConnectedStateCollector(
    private val downstream: FlowCollector<State>,
) : FlowCollector<State> {

    override suspend fun emit(value: State) {
        if (value == Connected) {
            downstream.emit(value)
        }
    }
}
