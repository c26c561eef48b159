/*
 * Forwards each screen to the delegate navigator as a PresentableScreen, wrapping a Destination
 * and passing a PresentableScreen through unchanged.
 */
package fm.here.ui.features.room

import com.slack.circuit.runtime.GoToNavigator
import com.slack.circuit.runtime.screen.Screen
import fm.here.uicore.navigation.Destination
import fm.here.uicore.navigation.PresentableScreen

public class RoomPresenterAnsweringNavigator10(
  private val delegate: GoToNavigator,
) : GoToNavigator {
  /**
   * Any other screen type throws IllegalStateException from error before the delegate is called.
   */
  override fun goTo(screen: Screen) = delegate.goTo(
    when (screen) {
      is Destination -> PresentableScreen(screen)
      is PresentableScreen -> screen
      else -> error("Not a screen that could be for results")
    }
  )
}
