/*
 * Hides the status bar while the given predicate is true, then restores the earlier bar behaviour
 * and status bar visibility when it turns false or the call leaves composition. If no activity is
 * found in the context chain, nothing happens.
 */
package fm.here.uicore.util

import android.app.Activity
import android.content.ContextWrapper
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.remember
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalView
import androidx.core.view.ViewCompat
import androidx.core.view.WindowCompat
import androidx.core.view.WindowInsetsCompat
import androidx.core.view.WindowInsetsControllerCompat

@Composable
fun SystemBarVisibilityEffect(isHidden: () -> Boolean) {
    val context = LocalContext.current
    // Context wrapper hierarchies are possible
    val activity = generateSequence(context as? ContextWrapper?) {
        it?.baseContext as? ContextWrapper?
    }.filterIsInstance<Activity>().firstOrNull()

    val window = activity?.window ?: return
    val view = LocalView.current
    val insetController = remember { WindowCompat.getInsetsController(window, view) }
    // Read on every recomposition; the result keys the effect, so each flip disposes the old
    // effect before the new one runs.
    val hidden = isHidden()

    DisposableEffect(hidden) {
        if (!hidden) {
            // Nothing to restore when the bars were not hidden
            return@DisposableEffect onDispose { }
        }

        // Remember the initial state so it can be restored on dispose
        val initialSystemBarsBehavior = insetController.systemBarsBehavior
        // Treated as hidden when the view has no root insets yet, so dispose then hides the bar
        // rather than showing it.
        val initialStatusBarVisibility = ViewCompat.getRootWindowInsets(view)?.isVisible(
            WindowInsetsCompat.Type.statusBars(),
        ) ?: false

        insetController.systemBarsBehavior =
            WindowInsetsControllerCompat.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE
        insetController.hide(WindowInsetsCompat.Type.statusBars())
        onDispose {
            insetController.systemBarsBehavior = initialSystemBarsBehavior
            if (initialStatusBarVisibility) {
                insetController.show(WindowInsetsCompat.Type.statusBars())
            } else {
                insetController.hide(WindowInsetsCompat.Type.statusBars())
            }
        }
    }
}
