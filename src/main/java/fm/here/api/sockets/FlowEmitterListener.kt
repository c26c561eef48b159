/*
 * Bridges Socket.IO event callbacks into a suspending consumer. Each callback launches one
 * coroutine on the given scope and handles the arguments in order. JSONObject arguments are
 * decoded with the given strategy and passed to send, Ack arguments are answered with a status of
 * ok, and anything else is only logged. Decode and ack errors are logged rather than thrown, while
 * a coroutine cancellation still propagates through runCatchingCancellable.
 */
package fm.here.api.sockets

import fm.here.api.util.toJsonObject
import io.socket.client.Ack
import io.socket.emitter.Emitter
import java.util.concurrent.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.TimeoutCancellationException
import kotlinx.coroutines.launch
import kotlinx.serialization.DeserializationStrategy
import kotlinx.serialization.json.Json
import org.json.JSONObject
import timber.log.Timber

internal class FlowEmitterListener<T>(
    private val coroutineScope: CoroutineScope,
    val event: String,
    val json: Json,
    val send: suspend (T) -> Unit,
    val strategy: DeserializationStrategy<T>
) : Emitter.Listener {
    override fun call(vararg args: Any?) {
        log.d("observing '$event': ${args.toList()}")
        // The emitter calls in on the socket's thread, so the work moves into a coroutine where
        // send can suspend. Because one coroutine walks the arguments in order, a payload listed
        // before its Ack is sent before the ack is answered.
        coroutineScope.launch {
            args.forEach { arg ->
                when (arg) {
                    is JSONObject -> {
                        runCatchingCancellable {
                            // Json can decode from a JsonElement but not from an org.json object,
                            // so the payload is converted first.
                            val jsonElement = arg.toJsonObject()
                            json.decodeFromJsonElement(
                                deserializer = strategy,
                                element = jsonElement
                            )
                        }
                            .onFailure { log.e("Failed to deserialize for '$event': ${it.message}") }
                            .onSuccess { send(it) }
                    }

                    is Ack -> {
                        // The ack is sent whether or not decoding another argument of the same
                        // event succeeded.
                        runCatchingCancellable { arg.call(JSONObject(mapOf("status" to "ok"))) }
                            .onFailure { log.e("Failed to ack for '$event': ${it.message}") }
                    }

                    else -> {
                        log.e("Unknown type for '$event'")
                    }
                }
            }
        }
    }

    companion object {
        /**
         * Timber.tag applies only to the next log call, so a getter re-tags on every use.
         */
        private val log: Timber.Tree
            get() = Timber.tag("SocketService")
    }
}

// Like runCatching, but rethrows cancellation; timeouts still count as failures.
private inline fun <R> runCatchingCancellable(block: () -> R): Result<R> =
    try {
        Result.success(block())
    } catch (e: TimeoutCancellationException) {
        // TimeoutCancellationException is a subclass of CancellationException, so this catch must
        // come first, or timeouts would be rethrown.
        Result.failure(e)
    } catch (e: CancellationException) {
        throw e
    } catch (e: Throwable) {
        Result.failure(e)
    }
