/*
 * Turns socket events for one room into a flow of LocalRoomUpdate values. Change and unavailable
 * listeners are registered first, then a state collector sends a subscribe request with a new
 * random id on each connect and reports Offline on each disconnect. Listeners act only on messages
 * carrying the current subscriptionId and roomId. Any exception thrown in a child ends the whole
 * flow.
 */
package fm.here.api.features.room.service

import fm.here.api.http.LocalAuthenticatedTransport
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.TimeoutCancellationException
import kotlinx.coroutines.channels.awaitClose
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.channelFlow
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.launch
import org.json.JSONObject
import java.io.IOException
import java.util.UUID

internal fun LocalAuthenticatedTransport.roomUpdates(
    roomId: String,
): Flow<LocalRoomUpdate> = channelFlow {
    // Accepts 1 to 128 letters, digits, underscores or hyphens, and fails when the flow is
    // collected rather than when it is built.
    require(roomId.matches(Regex("[A-Za-z0-9_-]{1,128}")))
    val connection = open(this, true)
    try {
        val socket = connection.socket
        var subscriptionId: String? = null
        val changedReady = CompletableDeferred<Unit>()
        val unavailableReady = CompletableDeferred<Unit>()
        launch {
            socket.observe("localRooms:changed") { changedReady.complete(Unit) }.collect { args ->
                val message = args.firstOrNull() as? JSONObject ?: return@collect
                // While subscriptionId is null, between a state change and the next subscribe,
                // every message is dropped, including those from a previous subscription.
                if (
                    subscriptionId != null &&
                    message.optString("id") == subscriptionId &&
                    message.optString("roomId") == roomId
                ) {
                    connection.requireActive()
                    send(LocalRoomUpdate.Changed)
                }
            }
        }
        launch {
            socket.observe("localRooms:unavailable") { unavailableReady.complete(Unit) }.collect { args ->
                val message = args.firstOrNull() as? JSONObject ?: return@collect
                if (
                    subscriptionId != null &&
                    message.optString("id") == subscriptionId &&
                    message.optString("roomId") == roomId
                ) {
                    // Throwing here cancels the channelFlow, so the collector receives this
                    // exception; a missing status becomes 503.
                    throw LocalRoomsHttpException(message.optInt("status", 503))
                }
            }
        }
        // Both listeners are registered before the socket connects.
        changedReady.await()
        // Both deferreds complete from the observe callbacks, so Connecting is sent only after
        // both listeners exist.
        unavailableReady.await()
        send(LocalRoomUpdate.Connecting)
        launch {
            // collectLatest cancels a subscribe still waiting for its reply when the socket state
            // changes again.
            socket.state.collectLatest { state ->
                subscriptionId = null
                if (!state.connected) {
                    send(LocalRoomUpdate.Offline)
                    return@collectLatest
                }
                send(LocalRoomUpdate.Connecting)
                val nextSubscriptionId = UUID.randomUUID().toString()
                subscriptionId = nextSubscriptionId
                val reply = try {
                    socket.acknowledge(
                        "localRooms:subscribe",
                        JSONObject()
                            .put("id", nextSubscriptionId)
                            .put("roomId", roomId)
                            .put("presence", true),
                    ) as JSONObject
                } catch (e: TimeoutCancellationException) {
                    // A subscribe timeout ends the flow as an IOException.
                    throw IOException("Room subscription timed out.")
                }
                connection.requireActive()
                if (!reply.optBoolean("ok")) {
                    throw LocalRoomsHttpException(reply.optInt("status", 503))
                }
                if (
                    reply.optString("id") != nextSubscriptionId ||
                    reply.optString("roomId") != roomId
                ) {
                    throw LocalRoomsProtocolException()
                }
                // The server must echo presence as true, or the reply is rejected.
                if (reply.optBoolean("presence") != true) {
                    throw LocalRoomsProtocolException()
                }
                send(LocalRoomUpdate.Ready)
            }
        }
        // Connecting only now ensures no early event is missed.
        socket.connect()
        awaitClose()
    } finally {
        // Runs on normal end, cancellation or any thrown error.
        connection.close()
    }
}
