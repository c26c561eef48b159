/*
 * Turns OkHttp WebSocket callbacks into a flow of decoded Janus answers and a state flow of socket
 * states. Each newSocketListener call raises a generation counter under a lock, resets the state
 * to Idle and returns a listener bound to that generation, while detach only raises the counter.
 * Every callback checks its generation under the same lock, so events from replaced or detached
 * sockets are dropped.
 */
package fm.here.webrtc.janus.socket

import fm.here.webrtc.janus.data.JanusAnswer
import java.io.IOException
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.receiveAsFlow
import kotlinx.serialization.json.Json
import okhttp3.Response
import okhttp3.WebSocket
import okhttp3.WebSocketListener
import timber.log.Timber

class JanusSocketObserver(
    private val json: Json,
) {
    private companion object {
        private val log get() = Timber.tag("JanusSocketObserver")
    }

    private val lock = Any()
    /**
     * A listener's events count only while its number equals this value. Example: two
     * newSocketListener calls and then detach leave 3, so listeners 1 and 2 are both ignored.
     */
    private var generation = 0
    private val answerChannel = Channel<JanusAnswer>(Channel.BUFFERED)
    private val socketState = MutableStateFlow<SocketState>(SocketState.Idle)

    /**
     * Backed by a channel, so each answer reaches only one collector.
     */
    fun janusAnswers() = answerChannel.receiveAsFlow()

    fun socketStates(): StateFlow<SocketState> = socketState

    fun newSocketListener(): WebSocketListener =
        synchronized(lock) {
            generation += 1
            val socket = generation
            // Clears the state the previous socket left before the new one reports.
            socketState.value = SocketState.Idle
            Listener(socket)
        }

    fun detach() = synchronized(lock) { generation += 1 }

    // Runs the block only for events from the listener of the current socket generation.
    private inline fun ifCurrent(
        socket: Int,
        block: () -> Unit,
    ) = synchronized(lock) { if (socket == generation) block() }

    private inner class Listener(
        private val socket: Int,
    ) : WebSocketListener() {
        override fun onOpen(
            webSocket: WebSocket,
            response: Response,
        ) = ifCurrent(socket) { socketState.value = SocketState.Connected }

        override fun onMessage(
            webSocket: WebSocket,
            text: String,
        ) = ifCurrent(socket) {
            // Decoding errors become a Failure state instead of escaping the OkHttp callback,
            // since kotlinx SerializationException is an IllegalArgumentException.
            try {
                val answer = json.decodeFromString<JanusAnswer>(text)
                log.d("onMessage: ${JanusLogRedaction.redact(text)}")
                // trySend never suspends, so nothing waits while the lock is held.
                answerChannel.trySend(answer)
            } catch (e: IllegalArgumentException) {
                socketState.value = SocketState.Failure(IOException("Invalid Janus message"), null)
            }
        }

        override fun onClosing(
            webSocket: WebSocket,
            code: Int,
            reason: String,
        ) = ifCurrent(socket) { socketState.value = SocketState.Closing(code, reason) }

        override fun onClosed(
            webSocket: WebSocket,
            code: Int,
            reason: String,
        ) = ifCurrent(socket) { socketState.value = SocketState.Closed(code, reason) }

        override fun onFailure(
            webSocket: WebSocket,
            t: Throwable,
            response: Response?,
        ) {
            // Logged for stale listeners too; only the current listener updates the state.
            log.w("Socket connection failed: ${response?.message}")
            ifCurrent(socket) {
                socketState.value = SocketState.Failure(t, response)
            }
        }
    }

    sealed interface SocketState {
        data object Idle : SocketState

        data class Failure(
            val exception: Throwable,
            val response: Response?,
        ) : SocketState

        data object Connected : SocketState

        data class Closed(
            val code: Int,
            val reason: String,
        ) : SocketState

        data class Closing(
            val code: Int,
            val reason: String,
        ) : SocketState
    }
}
