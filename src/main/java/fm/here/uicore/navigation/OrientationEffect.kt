package fm.here.uicore.navigation

import android.app.Activity
import android.content.Context
import android.content.ContextWrapper
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.ui.platform.LocalContext
import kotlinx.coroutines.android.awaitFrame
import kotlinx.coroutines.delay

@Composable
fun OrientationEffect(orientation: Orientation, onOrientationReady: () -> Unit) {
  val orientationHelper = rememberOrientationHelper()
  // Changing the orientation cancels and restarts this block, including any remaining delays.
  LaunchedEffect(orientation) {
    awaitFrame()
    // Wait a fixed time before requesting the orientation.
    delay(300)

    delay(100)
    awaitFrame()

    val pendingOrientation = orientationHelper.request(orientation)

    // When a change is pending, this block never calls onOrientationReady.
    if (!pendingOrientation) {
      // No orientation change is pending, so we are ready right away
      onOrientationReady()
    }
  }
}

@Composable
private fun rememberOrientationHelper(): OrientationHelper {
  // Unwrap the context until an Activity is found
  var context: Context? = LocalContext.current
  // The loop stops at the first Activity, at a context that isn't a wrapper, or at null.
  while (context is ContextWrapper && context !is Activity) {
    context = context.baseContext
  }
  val activity: Activity? = context as? Activity
  checkNotNull(activity) {
    "LocalContext isn't an Activity. Are you using this in a @Preview?"
  }
  return remember(activity) { OrientationHelper(activity) }
}
