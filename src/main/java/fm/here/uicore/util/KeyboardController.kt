/*
 * Hides the software keyboard and lets a coroutine wait until it is actually gone. The open state
 * comes from the bottom IME inset. The remembered controller pairs that state with the platform
 * controller and is rebuilt when either one changes.
 */
package fm.here.uicore.util

import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.ime
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.snapshotFlow
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.platform.LocalSoftwareKeyboardController
import androidx.compose.ui.platform.SoftwareKeyboardController
import kotlin.time.Duration.Companion.seconds
import kotlinx.coroutines.flow.dropWhile
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.withTimeoutOrNull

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
        controller?.hide()

        // Waits at most 2000 ms. True values are skipped and the first false ends the wait, which
        // happens at once if the keyboard is already closed; on timeout, it returns quietly.
        withTimeoutOrNull(timeMillis = 2.seconds.inWholeMilliseconds) {
            snapshotFlow { isKeyboardOpen.value }
                .dropWhile { it }
                .first()
        }
    }
}

@Composable
fun rememberKeyboardController(): KeyboardController {
    val keyboardController = LocalSoftwareKeyboardController.current
    val isKeyboardOpen = isKeyboardOpenAsState()

    return remember(
        isKeyboardOpen,
        keyboardController,
    ) {
        KeyboardController(
            isKeyboardOpen = isKeyboardOpen,
            controller = keyboardController,
        )
    }
}

@Composable
fun isKeyboardOpenAsState(): State<Boolean> {
    val density = LocalDensity.current
    val imeInsets = WindowInsets.ime
    return remember(density, imeInsets) {
        // derivedStateOf makes readers update only when the boolean flips, not on every change of
        // the inset in pixels.
        derivedStateOf { imeInsets.getBottom(density) > 0 }
    }
}
