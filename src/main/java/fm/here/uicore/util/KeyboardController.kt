package fm.here.uicore.util

import androidx.compose.runtime.State
import androidx.compose.runtime.snapshotFlow
import androidx.compose.ui.platform.SoftwareKeyboardController
import kotlinx.coroutines.flow.dropWhile
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.withTimeoutOrNull
import kotlin.time.Duration.Companion.seconds

/**
 * Basic software keyboard controller for easier management
 */
class KeyboardController(
    private val isKeyboardOpen: State<Boolean>,
    private val controller: SoftwareKeyboardController?
) {
    /**
     * Hide the software keyboard with a timeout, and suspend until the hiding completed
     * or the timeout elapsed.
     */
    suspend fun hide() {
        // With a null controller nothing is requested, but the wait below still runs.
        controller?.hide()

        // The wait returns at once if the state already reads false. Otherwise it waits for the
        // first false, giving up after 2000 ms.
        withTimeoutOrNull(timeMillis = 2.seconds.inWholeMilliseconds) {
            snapshotFlow { isKeyboardOpen.value }
                .dropWhile { it }
                .first()
        }
    }
}
