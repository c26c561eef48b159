/*
 * Stand-in for the app's own server (not to be had), part 4: the socket.io endpoint (/socket.io/, websocket
 * transport; Engine.IO v4 / Socket.IO v5 by io.socket:socket.io-server). The handshake's token is checked,
 * `*:subscribe` is acknowledged, and `*:changed` / `*:unavailable` go to each subscriber after every change
 * that touches what it subscribed to. Room subscriptions with presence make the user present in the room.
 */
package fm.here.stubs.server

import io.socket.engineio.server.EngineIoServer
import io.socket.engineio.server.EngineIoServerOptions
import io.socket.engineio.server.EngineIoWebSocket
import io.socket.socketio.server.SocketIoServer
import io.socket.socketio.server.SocketIoSocket
import java.nio.ByteBuffer
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.Executors
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonObjectBuilder
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.booleanOrNull
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put
import org.eclipse.jetty.websocket.api.Callback
import org.eclipse.jetty.websocket.api.Session
import org.json.JSONObject

/**
 * Serves socket.io over Jetty websockets: each EngineSocket passes its frames to the shared
 * Engine.IO server, except a CONNECT to "/" whose auth token is missing or unknown to access,
 * which is answered with a CONNECT_ERROR and never reaches that server. An accepted socket becomes
 * a Connection for the token's uid, registered in connections, and gets a subscribe handler for
 * each prefix in PREFIXES; each acknowledged subscription is stored under the client's id and
 * replaces any earlier one on the same prefix and key. The Events callbacks and the online changes
 * are queued on the single outbox thread, so they go out in the order they were raised, and an
 * unavailable event also drops each subscription it reaches. present and online read only the live
 * connections, so presence and online state end when a socket disconnects. access must be set
 * before the first handshake.
 */
internal class Realtime : Events, java.io.Closeable {
    lateinit var access: Access

    private class Subscription(val prefix: String, val key: String?, val presence: Boolean)

    private class Connection(val uid: String, val token: String, val socket: SocketIoSocket) {
        val subscriptions = ConcurrentHashMap<String, Subscription>()
    }

    private val engine = EngineIoServer(EngineIoServerOptions.newFromDefault().setPingInterval(25_000).setPingTimeout(20_000))
    private val connections = ConcurrentHashMap<SocketIoSocket, Connection>()
    private val outbox = Executors.newSingleThreadExecutor { Thread(it, "stub-server-events").apply { isDaemon = true } }

    init {
        SocketIoServer(engine).namespace("/").on("connection") { args -> connected(args[0] as SocketIoSocket) }
    }

    /** A new websocket on /socket.io/. */
    fun endpoint(): Any = EngineSocket()

    override fun close() {
        engine.shutdown()
        outbox.shutdownNow()
    }

    private fun post(task: () -> Unit) = outbox.execute {
        try {
            task()
        } catch (error: Exception) {
            log("socket.io event failed: $error")
        }
    }

    private fun String.toJsonObject(): JsonObject? = runCatching { Json.parseToJsonElement(this) as? JsonObject }.getOrNull()

    private fun JsonObject.str(key: String) = (this[key] as? JsonPrimitive)?.takeIf { it.isString }?.content

    /** The CONNECT_ERROR data for a handshake whose token is missing or unknown, or null to let it in. */
    private fun refusal(auth: String): String? {
        val token = auth.toJsonObject()?.str("token")?.takeIf { it.isNotBlank() }
            ?: return """{"message":"Missing auth token"}"""
        return if (access.uidOf(token) == null) """{"message":"Invalid token"}""" else null
    }

    private fun connected(socket: SocketIoSocket) {
        val token = socket.connectData?.toString()?.toJsonObject()?.str("token")
        val uid = token?.let(access::uidOf)
        if (token == null || uid == null) {
            socket.disconnect(true)
            return
        }
        val connection = Connection(uid, token, socket)
        val wasOnline = online(uid)
        connections[socket] = connection
        if (!wasOnline) post { access.onlineChanged(uid) }
        for ((prefix, keyName) in PREFIXES) {
            socket.on("$prefix:subscribe") { args -> subscribe(connection, prefix, keyName, args) }
        }
        socket.on("disconnect") { disconnected(connection) }
    }

    private fun disconnected(connection: Connection) {
        if (connections.remove(connection.socket) == null) return
        connection.subscriptions.values.filter { it.presence }.mapNotNull { it.key }.toSet().forEach(::roomChanged)
        if (!online(connection.uid)) post { access.onlineChanged(connection.uid) }
    }

    private fun subscribe(connection: Connection, prefix: String, keyName: String?, args: Array<out Any?>) {
        val payload = args.firstOrNull()?.toString()?.toJsonObject()
        val ack = args.lastOrNull() as? SocketIoSocket.ReceivedByLocalAcknowledgementCallback
        val id = payload?.str("id")
        val key = keyName?.let { payload?.str(it) }
        val presence = prefix == "localRooms" && (payload?.get("presence") as? JsonPrimitive)?.booleanOrNull == true
        val status = if (id == null || (keyName != null && key == null)) 400 else access.subscribe(connection.uid, prefix, key)
        if (status == 0) {
            connection.subscriptions.entries.removeIf { it.value.prefix == prefix && it.value.key == key }
            connection.subscriptions[id!!] = Subscription(prefix, key, presence)
        }
        val reply = buildJsonObject {
            put("ok", status == 0)
            put("id", id)
            keyName?.let { put(it, key) }
            if (prefix == "localRooms") put("presence", presence)
            if (status != 0) put("status", status)
        }
        ack?.sendAcknowledgement(JSONObject(reply.toString()))
        if (status == 0 && presence) roomChanged(key!!)
    }

    /** Sends `<prefix>:<event>` to every subscription of [prefix] (on [key], by one of [uids]) with its id and [fields]. */
    private fun notify(
        prefix: String,
        key: String?,
        uids: Collection<String>? = null,
        event: String = "changed",
        end: Boolean = false,
        fields: JsonObjectBuilder.() -> Unit = {},
    ) = post {
        for (connection in connections.values) {
            if (uids != null && connection.uid !in uids) continue
            for ((id, subscription) in connection.subscriptions) {
                if (subscription.prefix != prefix || (key != null && subscription.key != key)) continue
                val payload = buildJsonObject { put("id", id); fields() }
                connection.socket.send("$prefix:$event", JSONObject(payload.toString()))
                if (end) connection.subscriptions.remove(id)
            }
        }
    }

    override fun roomChanged(roomId: String) = notify("localRooms", roomId) { put("roomId", roomId) }

    override fun chatChanged(chatId: String) = notify("localChats", chatId) { put("chatId", chatId) }

    override fun chatListChanged(uids: Collection<String>) = notify("localChatList", null, uids.toSet())

    override fun chatUnavailable(chatId: String, uid: String, status: Int) =
        notify("localChats", chatId, setOf(uid), "unavailable", end = true) { put("chatId", chatId); put("status", status) }

    override fun friendsChanged(uids: Collection<String>) = notify("localFriends", null, uids.toSet())

    override fun sessionsEnded(tokens: Collection<String>) = post {
        connections.values.filter { it.token in tokens }.forEach { it.socket.disconnect(true) }
    }

    override fun present(roomId: String): Set<String> = connections.values
        .filter { connection -> connection.subscriptions.values.any { it.prefix == "localRooms" && it.key == roomId && it.presence } }
        .map { it.uid }.toSet()

    override fun online(uid: String): Boolean = connections.values.any { it.uid == uid }

    /** Engine.IO over a Jetty websocket (not private: Jetty reaches its methods through method handles). */
    inner class EngineSocket : EngineIoWebSocket(), Session.Listener.AutoDemanding {
        @Volatile
        private var session: Session? = null
        private var query: Map<String, String> = emptyMap()
        private var headers: Map<String, List<String>> = emptyMap()

        override fun getQuery(): Map<String, String> = query

        override fun getConnectionHeaders(): Map<String, List<String>> = headers

        override fun write(message: String) {
            session?.sendText(message, Callback.NOOP)
        }

        override fun write(message: ByteArray) {
            session?.sendBinary(ByteBuffer.wrap(message), Callback.NOOP)
        }

        override fun close() {
            session?.close()
        }

        override fun onWebSocketOpen(session: Session) {
            this.session = session
            query = session.upgradeRequest.parameterMap.mapValues { it.value.firstOrNull().orEmpty() }
            headers = session.upgradeRequest.headers
            engine.handleWebSocket(this)
        }

        override fun onWebSocketText(message: String) {
            // "40" is a socket.io CONNECT to "/" (in an Engine.IO message); its data is the handshake's auth.
            if (message.startsWith("40") && !message.startsWith("40/")) {
                refusal(message.substring(2))?.let { error ->
                    write("44$error")
                    return
                }
            }
            emit("message", message)
        }

        override fun onWebSocketBinary(payload: ByteBuffer, callback: Callback) {
            val bytes = ByteArray(payload.remaining()).also(payload::get)
            callback.succeed()
            emit("message", bytes)
        }

        override fun onWebSocketClose(statusCode: Int, reason: String?) {
            session = null
            emit("close")
        }

        override fun onWebSocketError(cause: Throwable) {
            emit("error", "write error", cause.message)
        }
    }

    private companion object {
        /** The subscribable streams and the field each one is keyed by. */
        val PREFIXES = listOf("localRooms" to "roomId", "localChats" to "chatId", "localChatList" to null, "localFriends" to null)
    }
}
