package fm.here.design.util

import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.ui.focus.FocusRequester
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import timber.log.Timber

/**
 * Effect that requests focus on the specified [FocusRequester].
 *
 * This implementation waits a beat for things to get settled before requesting focus and catches
 * any thrown exceptions.
 */
@Composable
fun RequestFocusEffect(
  focusRequester: FocusRequester,
  key: Any? = Unit
) {
  // Reruns whenever key changes. The default Unit runs once while this stays in composition.
  LaunchedEffect(key) {
    launch {
      // Gives layout time to attach the requester, because requesting focus too early throws.
      delay(400)
      try {
        focusRequester.requestFocus()
      } catch (e: Exception) {
        // The failure is only logged and never rethrown into composition.
        log.e("Failed to request focus: ${e.message}")
      }
    }
  }
}

private val log get() = Timber.tag("FocusRequester")
