/*
 * Forwards goTo to the delegate only with a PresentableScreen, wrapping a Destination first and
 * passing an existing PresentableScreen as it is.
 */
package fm.here.ui.features.profile

import com.slack.circuit.runtime.GoToNavigator
import com.slack.circuit.runtime.screen.Screen
import fm.here.uicore.navigation.Destination
import fm.here.uicore.navigation.PresentableScreen

public class EditProfilePresenterPresentRememberAnsweringNavigator4(
  private val delegate: GoToNavigator,
) : GoToNavigator {
  public override fun goTo(screen: Screen) {
    // Other screen types throw IllegalStateException before the delegate is called.
    val screen = when (screen) {
            is Destination -> PresentableScreen(screen)
            is PresentableScreen -> screen
            else -> error("Not a screen that could be for results")
        }
    delegate.goTo(screen as Screen)
  }
}
