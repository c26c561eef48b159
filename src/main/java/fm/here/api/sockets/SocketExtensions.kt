/*
 * Turns one socket event into a Flow. Each collection registers a listener for the event, and the
 * flow's body runs on the given dispatcher. The listener receives the producer scope, the decoding
 * strategy, the Json instance and the channel's send function.
 */
package fm.here.api.sockets

import io.socket.client.Socket
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.ExperimentalCoroutinesApi
import kotlinx.coroutines.channels.awaitClose
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.callbackFlow
import kotlinx.coroutines.flow.flowOn
import kotlinx.serialization.DeserializationStrategy
import kotlinx.serialization.json.Json

@ExperimentalCoroutinesApi
fun <T : Any?> Socket.observe(event: String, strategy: DeserializationStrategy<T>, ioDispatcher: CoroutineDispatcher, json: Json): Flow<T> = callbackFlow<T> {
    val listener = FlowEmitterListener(this, event, json, ::send, strategy)
    on(event, listener)
    // awaitClose keeps the callback flow open until collection stops, then removes this exact
    // listener instance from the socket.
    awaitClose { off(event, listener) }
}
        .flowOn(ioDispatcher)
