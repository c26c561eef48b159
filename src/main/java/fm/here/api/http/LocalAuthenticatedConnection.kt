/*
 * Holds one session's Retrofit instance, socket and dedicated HTTP clients, and tears them all
 * down together. The shared closed flag makes requireActive fail after close, or once isCurrent
 * reports that the session was replaced. watch ties close to a suspending wait.
 */
package fm.here.api.http

import fm.here.api.sockets.LocalSessionSocket
import java.io.Closeable
import java.io.IOException
import java.util.concurrent.atomic.AtomicBoolean
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import okhttp3.OkHttpClient
import retrofit2.Retrofit

class LocalAuthenticatedConnection(
    val retrofit: Retrofit,
    val socket: LocalSessionSocket,
    private val closed: AtomicBoolean,
    private val httpClient: OkHttpClient,
    private val socketClient: OkHttpClient,
    private val isCurrent: () -> Boolean = { true },
    val uid: String = "",
) : Closeable {
    private var watcher: Job? = null

    internal fun requireActive() {
        if (closed.get() || !isCurrent()) {
            throw IOException("Session is no longer active.")
        }
    }

    // Closes this connection once the awaited session change happens or the wait fails.
    internal fun watch(scope: CoroutineScope, awaitSessionChange: suspend () -> Unit) {
        // UNDISPATCHED runs awaitSessionChange on the calling thread up to its first suspension,
        // so the wait is in place before watch returns.
        watcher = scope.launch(start = CoroutineStart.UNDISPATCHED) {
            try {
                awaitSessionChange()
            } finally {
                close()
            }
        }
    }

    override fun close() {
        // compareAndSet lets only the first caller run the teardown, so repeated closes from the
        // watcher or from owners do nothing.
        if (!closed.compareAndSet(false, true)) {
            return
        }
        socket.close()
        httpClient.dispatcher.cancelAll()
        socketClient.dispatcher.cancelAll()
        watcher?.cancel()
    }
}
