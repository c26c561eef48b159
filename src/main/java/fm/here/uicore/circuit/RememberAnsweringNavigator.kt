/*
 * Wraps Circuit's answering navigator so that every screen opened for a result is sent as a
 * PresentableScreen. It fails fast when result delivery isn't possible.
 */
package fm.here.uicore.circuit

import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import com.slack.circuit.foundation.rememberAnsweringNavigator
import com.slack.circuit.runtime.GoToNavigator
import com.slack.circuit.runtime.Navigator
import com.slack.circuit.runtime.screen.PopResult
import com.slack.circuit.runtime.screen.Screen
import fm.here.uicore.navigation.Destination
import fm.here.uicore.navigation.PresentableScreen
import kotlinx.coroutines.CoroutineScope

@Composable
inline fun <reified R : PopResult> rememberAnsweringNavigator(
    navigator: Navigator,
    noinline callback: suspend CoroutineScope.(result: R) -> Unit,
): GoToNavigator {
    val delegate = rememberAnsweringNavigator<R>(navigator, callback)
    // The library hands back the same navigator object when there is no back stack, so an identity
    // check detects that results would never arrive.
    check(delegate !== navigator) {
        "No LocalBackStack, which means no results delivery. Need to use a NavigableCircuitContent"
    }

    // Keyed on delegate, so the wrapper object survives recomposition and is rebuilt only when the
    // delegate changes.
    return remember(delegate) {
        object : GoToNavigator {
            override fun goTo(screen: Screen) {
                // A bare Destination is wrapped. A PresentableScreen passes as is, and any other
                // screen type throws.
                val targetScreen = when (screen) {
                    is Destination -> PresentableScreen(screen)
                    is PresentableScreen -> screen
                    else -> error("Not a screen that could be for results")
                }
                delegate.goTo(targetScreen)
            }
        }
    }


}
