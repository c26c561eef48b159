/*
 * Shows banner messages one at a time. show takes a mutex, publishes a BannerData through Compose
 * state and suspends until dismiss resumes it. The finally block clears the state whether
 * dismissal or cancellation ends the wait.
 */
package fm.here.design.components

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import kotlin.coroutines.resume
import kotlinx.coroutines.CancellableContinuation
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

class BannerState {
    var currentBannerData by mutableStateOf<BannerData?>(null)
        private set
    /**
     * Concurrent show calls wait here, so their banners appear in turn.
     */
    private val mutex = Mutex()

    suspend fun show(message: String): BannerResult {
        return mutex.withLock {
            try {
                suspendCancellableCoroutine {
                    currentBannerData = BannerDataImpl(
                        message = message,
                        continuation = it
                    )
                }
            } finally {
                // This also runs on cancellation, so a cancelled banner does not stay on screen.
                currentBannerData = null
            }
        }
    }

    private data class BannerDataImpl(
        override val message: String,
        private val continuation: CancellableContinuation<BannerResult>
    ) : BannerData {
        override fun dismiss() {
            // The isActive check ignores repeated dismissals and dismissals after cancellation.
            if (continuation.isActive) continuation.resume(BannerResult)
        }
    }
}
