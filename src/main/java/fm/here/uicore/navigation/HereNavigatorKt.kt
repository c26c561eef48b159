@file:JvmName("HereNavigatorKt")

package fm.here.uicore.navigation

import android.app.Activity
import android.content.Context
import android.content.ContextWrapper
import androidx.activity.compose.BackHandler
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.runtime.snapshotFlow
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalSoftwareKeyboardController
import com.slack.circuit.backstack.SaveableBackStack
import com.slack.circuit.backstack.rememberSaveableBackStack
import com.slack.circuit.foundation.rememberCircuitNavigator
import kotlinx.collections.immutable.ImmutableSet
import kotlin.reflect.KClass

/**
 * @param initialScreen Must be subclass instance declared in the [rootScreens] param
 * @param rootScreens Set of screen classes that can be at the bottom of the back stack.
 * @param onOrientationReady Passed to [OrientationEffect] together with the current orientation.
 */
@Composable
fun rememberHereNavigator(
  initialScreen: Destination,
  rootScreens: ImmutableSet<KClass<out Destination>>,
  onNavAction: (NavAction) -> Unit,
  onOrientationReady: () -> Unit,
): HereNavigator {
  // Throws IllegalStateException unless initialScreen is an instance of one of rootScreens, so the
  // bottom of the stack is always a root screen.
  check(rootScreens.any { it.isInstance(initialScreen) })
  val context = LocalContext.current
  val backStack: SaveableBackStack =
    rememberSaveableBackStack(PresentableScreen(initialScreen))
  val navigator =
    rememberCircuitNavigator(backStack) {
      // Walk the wrapper chain to find the hosting activity
      var current: Context? = context
      // An Activity is itself a ContextWrapper, so the loop stops there. If the chain ends without
      // one, finish is skipped.
      while (current is ContextWrapper && current !is Activity) {
        current = current.baseContext
      }
      (current as? Activity)?.finish()
    }
  LaunchedEffect(backStack) {
    snapshotFlow { backStack.topRecord?.screen }.collect {
      HereNavigator.log.i("current: $it")
    }
  }
  // Keyboard management
  val keyboardController = LocalSoftwareKeyboardController.current
  LaunchedEffect(backStack) {
    snapshotFlow { backStack.topRecord }.collect {
      keyboardController?.hide()
    }
  }
  // remember has no keys, so the first navigator stays captured for the whole composition;
  // onNavAction is read through updated state so the latest lambda is always invoked.
  val latestOnNavAction = rememberUpdatedState(onNavAction)
  val hereNavigator =
    remember {
      HereNavigator(backStack, rootScreens, navigator) { action -> latestOnNavAction.value(action) }
    }
  // Enabled only above one record, so back at the root falls through to the default system
  // handling.
  BackHandler(enabled = backStack.size > 1) { hereNavigator.pop() }
  val currentOrientation = hereNavigator.currentOrientation
  OrientationEffect(currentOrientation, onOrientationReady)
  return hereNavigator
}
