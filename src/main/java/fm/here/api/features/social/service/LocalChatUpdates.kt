/*
 * Turns socket invalidation events into flows of chat, chat-list and friend updates on an
 * authenticated local connection. Each public function passes a socket event prefix and any fields
 * to match to invalidations. That function opens a connection and registers the changed and
 * unavailable listeners. On each connected state it sends a subscribe request with a fresh id.
 * Events count only when they echo the current id and fields, so replies from an earlier
 * subscription are dropped. The connection closes when the flow ends.
 */
package fm.here.api.features.social.service

import fm.here.api.http.LocalAuthenticatedTransport
import java.io.IOException
import java.util.UUID
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.TimeoutCancellationException
import kotlinx.coroutines.channels.awaitClose
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.channelFlow
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.emitAll
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.launch
import org.json.JSONObject

/**
 * Matches a UUID-shaped string, 8-4-4-4-12 hex digits in either case, across the whole input.
 */
private val CHAT_UPDATE_ID = Regex("[0-9a-fA-F]{8}-[0-9a-fA-F]{4}-[0-9a-fA-F]{4}-[0-9a-fA-F]{4}-[0-9a-fA-F]{12}")

fun LocalAuthenticatedTransport.chatUpdates(chatId: String): Flow<LocalChatUpdate> =
    flow {
        // The check runs inside the flow builder, so a bad chatId fails at collection, not when
        // the flow is created.
        require(CHAT_UPDATE_ID.matches(chatId)) { "Invalid chat" }
        emitAll(
            invalidations(
                transport = this@chatUpdates,
                prefix = "localChats",
                fields = mapOf("chatId" to chatId),
            ),
        )
    }

fun LocalAuthenticatedTransport.chatListUpdates(): Flow<LocalChatUpdate> =
    invalidations(transport = this, prefix = "localChatList", fields = emptyMap())

fun LocalAuthenticatedTransport.friendUpdates(): Flow<LocalChatUpdate> =
    invalidations(transport = this, prefix = "localFriends", fields = emptyMap())

private fun invalidations(
    transport: LocalAuthenticatedTransport,
    prefix: String,
    fields: Map<String, String>,
): Flow<LocalChatUpdate> =
    channelFlow {
        val connection = transport.open(this, true)
        try {
            val socket = connection.socket
            // Shared by both listeners and the state collector; it is null between subscriptions,
            // which makes echoes reject every event.
            val activeId = Ref.ObjectRef<String?>()
            val changedReady = CompletableDeferred<Unit>()
            val unavailableReady = CompletableDeferred<Unit>()
            launch {
                socket.observe("$prefix:changed") { changedReady.complete(Unit) }
                    .collect { args ->
                        val event = args.firstOrNull() as? JSONObject ?: return@collect
                        if (event.echoes(fields, activeId.element)) {
                            connection.requireActive()
                            send(LocalChatUpdate.Changed)
                        }
                    }
            }
            launch {
                socket.observe("$prefix:unavailable") { unavailableReady.complete(Unit) }
                    .collect { args ->
                        val event = args.firstOrNull() as? JSONObject ?: return@collect
                        if (event.echoes(fields, activeId.element)) {
                            // Throwing in a child coroutine cancels the channelFlow, so the
                            // collector receives this exception; a missing status becomes 503.
                            throw LocalSocialHttpException(event.optInt("status", 503))
                        }
                    }
            }
            // Both listeners must be registered before the socket connects.
            changedReady.await()
            unavailableReady.await()
            send(LocalChatUpdate.Connecting)
            launch {
                // collectLatest cancels an unfinished subscribe when the state changes again, so
                // only the newest id survives.
                socket.state.collectLatest { state ->
                    activeId.element = null
                    if (!state.connected) {
                        send(LocalChatUpdate.Offline)
                        return@collectLatest
                    }
                    send(LocalChatUpdate.Connecting)
                    val id = UUID.randomUUID().toString()
                    activeId.element = id
                    val payload = JSONObject().put("id", id).apply {
                        fields.forEach { (key, value) -> put(key, value) }
                    }
                    val response = try {
                        socket.acknowledge("$prefix:subscribe", payload) as JSONObject
                    } catch (_: TimeoutCancellationException) {
                        throw IOException("Chat subscription timed out.")
                    }
                    connection.requireActive()
                    if (!response.optBoolean("ok")) {
                        throw LocalSocialHttpException(response.optInt("status", 503))
                    }
                    // The reply must carry the id sent in this round and every subscribed field.
                    if (!response.echoes(fields, id)) throw LocalSocialProtocolException()
                    send(LocalChatUpdate.Ready)
                }
            }
            // Connecting only after both listeners confirmed registration means no early changed
            // or unavailable event is missed.
            socket.connect()
            // Suspends until the collector cancels; the finally block then closes the connection.
            awaitClose { }
        } finally {
            connection.close()
        }
    }

// True when the event carries the current subscription id and every subscribed field value.
private fun JSONObject.echoes(fields: Map<String, String>, id: String?): Boolean =
    id != null &&
        optString("id") == id &&
        fields.all { (key, value) -> optString(key) == value }
