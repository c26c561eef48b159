/*
 * Keeps the hosting view's screen awake while this composable stays in composition, clearing the
 * flag again on disposal.
 */
package fm.here.design.util

import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.ui.platform.LocalView

@Composable
fun KeepScreenOnEffect() {
    val view = LocalView.current

    DisposableEffect(Unit) {
        view.keepScreenOn = true

        onDispose {
            view.keepScreenOn = false
        }
    }
}
