/*
 * Wraps one Socket.IO client socket bound to a single local session, exposing connection state,
 * event flows and suspending emits with or without acknowledgement. The companion builds a
 * websocket-only socket whose handshake auth carries the session token. The wrapper counts as
 * active only while that exact session object remains the manager's current one. Listeners
 * installed in init publish generation-counted state and reject the session on server disconnects
 * or token errors. Socket work runs on the library's EventThread, and close runs once, completes
 * ended and detaches every listener.
 */
package fm.here.api.sockets

import fm.here.api.config.Config
import fm.here.api.features.auth.session.LocalSession
import fm.here.api.features.auth.session.LocalSessionManager
import fm.here.base.data.BuildConfig

import io.socket.client.AckWithTimeout
import io.socket.client.IO
import io.socket.client.Manager
import io.socket.client.Socket
import io.socket.emitter.Emitter
import io.socket.thread.EventThread

import java.io.Closeable
import java.io.IOException
import java.net.URI
import java.util.concurrent.atomic.AtomicBoolean

import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException

import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withTimeout
import kotlinx.coroutines.channels.awaitClose
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.callbackFlow

import okhttp3.OkHttpClient

import org.json.JSONObject

class LocalSessionSocket(
    internal val socket: Socket,
    private val isCurrent: () -> Boolean,
    private val rejectSession: () -> Unit
) : Closeable {
    /**
     * generation rises by one on each successful connect, so a connection numbered 3 that
     * reconnects becomes 4.
     */
    data class State(val connected: Boolean = false, val generation: Long = 0)
    private val mutableState = MutableStateFlow(State())
    val state: StateFlow<State> = mutableState.asStateFlow()
    /**
     * Guards close so its teardown runs once even when several callbacks call it.
     */
    private val closed = AtomicBoolean(false)
    /**
     * Completed by close; each observe flow waits on it to cancel itself.
     */
    internal val ended = CompletableDeferred<Unit>()

    companion object {
        fun create(
            sessions: LocalSessionManager,
            session: LocalSession,
            config: Config,
            buildConfig: BuildConfig,
            client: OkHttpClient,
            scope: CoroutineScope,
            roomPreview: Boolean = false
        ): LocalSessionSocket {
            val origin = URI(config.socketOrigin.stringValue)
            require(origin.scheme == "https" && origin.rawUserInfo == null && origin.rawQuery == null &&
                origin.rawFragment == null && origin.path in listOf("", "/"))
            // Only the root namespace is accepted.
            require(config.socketNamespace == "/")
            val options =
                IO.Options().apply {
                    callFactory = client
                    webSocketFactory = client
                    transports = arrayOf("websocket")
                    path = config.socketPath
                    reconnection = true
                    auth =
                        mapOf(
                            "token" to session.token,
                            "platform" to "Android",
                            "backgrounded" to false,
                            "appVersion" to buildConfig.appVersion.toSemanticVersion(),
                            "mode" to if (roomPreview) "room-preview" else "default"
                        ) as Map<String, String>
                }
            val socket = Manager(origin, options).socket(config.socketNamespace, options)
            // isCurrent compares by identity, so a replacement session makes this socket inactive.
            // Rejection invalidates the session asynchronously in scope.
            return LocalSessionSocket(socket, { sessions.session.value === session }) {
                scope.launch { sessions.invalidate(session) }
            }
        }
    }

    init {
        // A connect that arrives after the socket stopped being active closes it instead of
        // publishing state.
        socket.on(Socket.EVENT_CONNECT) {
            if (!active()) close()
            else mutableState.value = State(true, mutableState.value.generation + 1)
        }
        socket.on(Socket.EVENT_DISCONNECT) { reason ->
            mutableState.value = mutableState.value.copy(connected = false)
            // Only a server-initiated disconnect rejects the session. Other drops just mark the
            // socket disconnected.
            if (active() && reason.firstOrNull() == "io server disconnect") reject()
        }
        socket.on(Socket.EVENT_CONNECT_ERROR) { error ->
            mutableState.value = mutableState.value.copy(connected = false)
            // Only the two token errors reject the session. Any other connect error leaves it in
            // place.
            val message = (error.firstOrNull() as? JSONObject)?.optString("message")
            if (active() && message in setOf("Invalid token", "Missing auth token")) reject()
        }
    }

    fun connect() {
        // The active check and connect run on the event thread, in order with close's teardown.
        EventThread.exec {
            if (active()) socket.connect() else close()
        }
    }

    /**
     * Events are forwarded only while active. onListening runs after the listener is registered,
     * so a caller can emit there without missing the reply.
     */
    fun observe(event: String, onListening: () -> Unit = {}): Flow<Array<Any>> = callbackFlow {
        val listener = Emitter.Listener { args -> if (active()) trySend(args) }
        socket.on(event, listener)
        onListening()
        val cleanup = launch {
            ended.await()
            this@callbackFlow.cancel("Session connection closed")
        }
        awaitClose {
            cleanup.cancel()
            socket.off(event, listener)
        }
    }

    /**
     * The outer 10-second timeout bounds the whole call, including the wait for the event thread.
     */
    suspend fun acknowledge(event: String, payload: JSONObject): JSONObject {
        return withTimeout(10000L) {
            val reply = CompletableDeferred<JSONObject>()
            // The generation is captured before dispatch, so acks from a later connection are told
            // apart.
            val generation = state.value.generation
            try {
            EventThread.exec {
                // The reply may already have been cancelled by the timeout or the caller before
                // this block runs, so the emit is skipped.
                if (!reply.isActive) return@exec
                if (!active() || !socket.connected()) {
                    reply.completeExceptionally(IOException("Socket is not connected."))
                    return@exec
                }
                try {
                    socket.emit(
                        event,
                        payload,
                        object : AckWithTimeout(10000L) {
                            override fun onTimeout() {
                                reply.completeExceptionally(IOException("Acknowledgement timed out."))
                            }

                            // A stale or inactive reply leaves reply pending, and the outer
                            // timeout then throws TimeoutCancellationException.
                            override fun onSuccess(vararg args: Any?) {
                                // Replies from an earlier connection are ignored.
                                if (active() && state.value.connected &&
                                    state.value.generation == generation) {
                                    (args.firstOrNull() as? JSONObject)?.let(reply::complete)
                                        ?: reply.completeExceptionally(
                                            IOException("Invalid acknowledgement."))
                                }
                            }
                        })
                } catch (error: Exception) {
                    reply.completeExceptionally(error)
                }
            }
            reply.await()
            } finally {
                // Cancelling here marks the reply inactive, so a still-queued exec block skips its
                // emit.
                reply.cancel()
            }
        }
    }

    /**
     * Resumes as soon as the emit call returns, without any confirmation from the server.
     */
    suspend fun emit(event: String, payload: JSONObject) =
        suspendCancellableCoroutine<Unit> { continuation ->
            EventThread.exec {
                // Skips the emit when the caller was cancelled while this block waited in the
                // queue.
                if (!continuation.isActive) return@exec
                if (!active() || !socket.connected()) {
                    continuation.resumeWithException(IOException("Socket is not connected."))
                    return@exec
                }
                try {
                    socket.emit(event, payload)
                    continuation.resume(Unit)
                } catch (error: Exception) {
                    continuation.resumeWithException(error)
                }
            }
        }

    internal fun active(): Boolean = !closed.get() && isCurrent()

    /**
     * Closing first makes later socket events see the socket as inactive before the session is
     * invalidated.
     */
    private fun reject() {
        close()
        rejectSession()
    }

    override fun close() {
        if (!closed.compareAndSet(false, true)) return
        ended.complete(Unit)
        // Removing all listeners before disconnect keeps the resulting disconnect event from
        // touching state or rejecting again.
        EventThread.exec {
            mutableState.value = mutableState.value.copy(connected = false)
            socket.off()
            socket.disconnect()
        }
    }
}
