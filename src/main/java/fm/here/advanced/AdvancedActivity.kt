/*
 * Shows one Circuit screen, chosen by the subclass through its Destination, as the whole content
 * of an activity. onCreate builds a navigator with no back stack, then nests the screen in the app
 * theme and Circuit composition locals, both pulled from Koin.
 */
package fm.here.advanced

import android.os.Bundle
import androidx.activity.compose.setContent
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.ui.Modifier
import com.slack.circuit.foundation.Circuit
import com.slack.circuit.foundation.CircuitCompositionLocals
import com.slack.circuit.foundation.CircuitContent
import com.slack.circuit.runtime.Navigator
import com.slack.circuit.runtime.screen.PopResult
import com.slack.circuit.runtime.screen.Screen
import fm.here.core.data.immutableListOf
import fm.here.design.media.ImageLoaders
import fm.here.design.theme.HereTheme
import fm.here.uicore.BaseActivity
import fm.here.uicore.navigation.Destination
import kotlinx.collections.immutable.ImmutableList
import org.koin.core.component.get

/**
 * Subclasses choose the screen by passing it here; onCreate reads it, and it never changes.
 */
abstract class AdvancedActivity(private val screen: Destination) : BaseActivity() {
  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)

    // Single-screen navigator: forward navigation is ignored, popping closes the activity.
    val navigator = object : Navigator {
      override fun goTo(screen: Screen) {
      }

      // No earlier screen exists, so the result is dropped and null is returned after finishing.
      override fun pop(result: PopResult?): Screen? {
        finish()
        return null
      }

      // Leaves the current screen in place and returns an empty list.
      override fun resetRoot(newRoot: Screen, saveState: Boolean, restoreState: Boolean): ImmutableList<Screen> {
        return immutableListOf()
      }

      override fun peek(): Screen? {
        return null
      }

      override fun peekBackStack(): ImmutableList<Screen> {
        return immutableListOf()
      }
    }

    setContent {
      // Koin's get throws if ImageLoaders or Circuit has no definition, so both must be registered
      // before this activity is created.
      HereTheme(get<ImageLoaders>()) {
        CircuitCompositionLocals(get<Circuit>()) {
          CircuitContent(screen, navigator, Modifier.fillMaxSize())
        }
      }
    }
  }
}
