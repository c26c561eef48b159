/*
 * Wraps a Socket.IO client that connects over OkHttp websockets and decides when to connect or
 * disconnect. The presence flag from PresenceTracker and the latest reconnect trigger are
 * combined, conflated and collected in the given scope. Each connect decision first writes a token
 * into the shared options auth map, refreshing it first after a server-side disconnect, and then
 * calls connect. The state flow reports connection status, while observe and emit move
 * (de)serialization onto ioDispatcher.
 */
package fm.here.api.sockets

import fm.here.api.config.Config
import fm.here.api.features.auth.AuthTokenProvider
import fm.here.api.util.toJSONObject
import fm.here.base.data.BuildConfig
import fm.here.base.presence.PresenceTracker
import io.socket.client.IO
import io.socket.client.Manager
import io.socket.client.Socket
import io.socket.emitter.Emitter
import java.net.URI
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.channels.awaitClose
import kotlinx.coroutines.channels.trySendBlocking
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.callbackFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.conflate
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.serialization.DeserializationStrategy
import kotlinx.serialization.SerializationStrategy
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonObject
import okhttp3.OkHttpClient
import timber.log.Timber

class SocketService(
    private val authTokenProvider: AuthTokenProvider,
    private val buildConfig: BuildConfig,
    private val config: Config,
    private val coroutineScope: CoroutineScope,
    private val ioDispatcher: CoroutineDispatcher,
    private val json: Json,
    private val okHttpClient: OkHttpClient,
    private val presenceTracker: PresenceTracker,
) {

    enum class State {
        Connected,
        Disconnected
    }

    internal sealed interface ShouldConnect {
        data class Connect(val refreshToken: Boolean) : ShouldConnect
        data object Disconnect : ShouldConnect
    }

    /**
     * The map mixes String and Boolean values, so the cast is unchecked. The token entry is
     * replaced by updateAuthToken before every connect call.
     */
    @Suppress("UNCHECKED_CAST")
    private val options = IO.Options().apply {
        callFactory = okHttpClient
        webSocketFactory = okHttpClient
        auth = mutableMapOf(
            AUTH_TOKEN_KEY to "",
            AUTH_PLATFORM_KEY to AUTH_PLATFORM_VALUE,
            AUTH_BACKGROUNDED_KEY to false,
            AUTH_APP_VERSION_KEY to buildConfig.appVersion.toSemanticVersion()
        ) as MutableMap<String, String>
        // Only the websocket transport is listed, so there is no HTTP long-polling fallback.
        transports = arrayOf("websocket")
        path = config.socketPath
    }

    private val source = URI(config.socketOrigin.stringValue)
    private val manager = Manager(source, options)
    /**
     * The socket gets the same options object, so it holds the auth map that updateAuthToken
     * changes.
     */
    internal val socket = manager.socket(config.socketNamespace, options)

    /**
     * Each connect or disconnect event re-reads socket.connected() rather than trusting the event
     * type. The initial send covers events that happened before the listeners were added.
     * WhileSubscribed removes the listeners when nobody collects.
     */
    val state: StateFlow<State> = callbackFlow {
        val listener = Emitter.Listener { trySendBlocking(currentState()) }

        socket.on(Socket.EVENT_CONNECT, listener)
        socket.on(Socket.EVENT_DISCONNECT, listener)

        send(currentState())

        awaitClose {
            socket.off(Socket.EVENT_CONNECT, listener)
            socket.off(Socket.EVENT_DISCONNECT, listener)
        }
    }.stateIn(coroutineScope, SharingStarted.WhileSubscribed(), currentState())

    /**
     * Replay of 1 keeps the latest trigger for combine. Combine emits nothing until both sources
     * have a value, which is why init seeds Initial.
     */
    private val reconnectTrigger = MutableSharedFlow<ReconnectTrigger>(1)

    init {
        socket.on(Socket.EVENT_CONNECT) { args ->
            log.d("Connected: ${args.toList()}")
        }
        socket.on(Socket.EVENT_CONNECT_ERROR) { args ->
            log.d("Connect Error: ${args.toList()}")
            reconnectTrigger.tryEmit(ReconnectTrigger.ConnectionError)
        }
        socket.on(Socket.EVENT_DISCONNECT) { args ->
            log.d("Disconnected: ${args.toList()}")
            // Only a server-initiated disconnect asks for a reconnect; disconnects caused by
            // socket.disconnect() below emit nothing.
            if (args.firstOrNull() == SERVER_DISCONNECT) {
                reconnectTrigger.tryEmit(ReconnectTrigger.ServerDisconnect)
            }
        }
        socket.onAnyIncoming {
            log.d("Incoming: ${it.toList()}")
        }
        socket.onAnyOutgoing {
            log.d("Outgoing: ${it.toList()}")
        }

        // Conflate lets a slow token refresh skip stale decisions, so only the newest one is acted
        // on.
        coroutineScope.launch {
            combine(
                presenceTracker.shouldHaveSocketConnection,
                reconnectTrigger
            ) { shouldBeConnected, trigger ->
                val shouldConnect = when {
                    // For example, presence true with ServerDisconnect gives
                    // Connect(refreshToken=true), and presence true with ConnectionError gives
                    // Connect(false). Presence false gives Disconnect whatever the trigger.
                    shouldBeConnected -> ShouldConnect.Connect(
                        refreshToken = trigger == ReconnectTrigger.ServerDisconnect
                    )

                    else -> ShouldConnect.Disconnect
                }
                log.d("Should reconnect: $shouldConnect <- ($shouldBeConnected, $trigger)")

                shouldConnect
            }.conflate()
                .collect { shouldConnect ->
                    when (shouldConnect) {
                        is ShouldConnect.Connect -> {
                            log.i("Updating auth token (force=${shouldConnect.refreshToken})..")
                            // The token must be stored before connect so the handshake carries it.
                            updateAuthToken(shouldConnect.refreshToken)
                            socket.connect()
                        }

                        is ShouldConnect.Disconnect -> {
                            socket.disconnect()
                        }
                    }
                }
        }

        // This is emitted last, after every handler and the collector are set up, and it seeds the
        // combine.
        reconnectTrigger.tryEmit(value = ReconnectTrigger.Initial)
    }

    internal fun <T> observe(event: String, serializer: DeserializationStrategy<T>): Flow<T> {
        return socket.observe(event, serializer, ioDispatcher, json)
    }

    /**
     * The payload must encode to a JSON object; any other element makes the cast below throw
     * ClassCastException.
     */
    internal suspend fun <T> emit(event: String, payload: T, serializer: SerializationStrategy<T>) {
        withContext(ioDispatcher) {
            val element = json.encodeToJsonElement(serializer, payload)
            val encoded = element as JsonObject
            socket.emit(event, encoded.toJSONObject())
        }
    }

    internal fun close() {
        socket.close()
    }

    private fun currentState(): State {
        return if (socket.connected()) {
            State.Connected
        } else {
            State.Disconnected
        }
    }

    /**
     * A failed refresh is only logged, and whatever getAuthToken returns is still written and
     * used.
     */
    private suspend fun updateAuthToken(forceRefresh: Boolean) {
        if (forceRefresh) {
            authTokenProvider.refresh().onFailure { error ->
                log.e("Failed to refresh auth token: ${error.message}")
            }
        }

        options.auth[AUTH_TOKEN_KEY] = authTokenProvider.getAuthToken()
    }

    /**
     * A new trigger re-runs combine even when presence is unchanged, which forces another connect
     * attempt.
     */
    private sealed interface ReconnectTrigger {
        data object Initial : ReconnectTrigger
        data object ConnectionError : ReconnectTrigger
        data object ServerDisconnect : ReconnectTrigger
    }

    companion object {
        private const val AUTH_TOKEN_KEY = "token"
        private const val AUTH_PLATFORM_KEY = "platform"
        private const val AUTH_PLATFORM_VALUE = "Android"
        private const val AUTH_BACKGROUNDED_KEY = "backgrounded"
        private const val AUTH_APP_VERSION_KEY = "appVersion"

        /**
         * The first disconnect argument Socket.IO gives when the server closes the connection.
         */
        private const val SERVER_DISCONNECT = "io server disconnect"

        private val log
            get() = Timber.tag("SocketService")
    }
}
