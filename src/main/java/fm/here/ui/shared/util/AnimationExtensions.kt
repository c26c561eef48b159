/*
 * Calls the block once per frame with the seconds since the previous frame, until the calling
 * coroutine is no longer active.
 */
package fm.here.ui.shared.util

import androidx.compose.runtime.withFrameNanos
import kotlin.coroutines.coroutineContext
import kotlinx.coroutines.isActive

suspend inline fun withDeltaSeconds(crossinline block: (deltaSeconds: Float) -> Unit) {
    var prevTimeNanos = Long.MIN_VALUE

    while (coroutineContext.isActive) {
        withFrameNanos { timeNanos ->
            val deltaNanos = if (prevTimeNanos != Long.MIN_VALUE) {
                timeNanos - prevTimeNanos
            } else {
                // The first frame reports zero, having no earlier time.
                0L
            }
            prevTimeNanos = timeNanos

            // For example, 16,666,667 ns becomes about 0.0167 s.
            val deltaSeconds = deltaNanos / 1_000_000f / 1000f
            block(deltaSeconds)
        }
    }
}
