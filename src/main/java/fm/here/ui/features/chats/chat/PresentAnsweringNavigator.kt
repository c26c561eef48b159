/*
 * Forwards navigation to a delegate, accepting only screens that can return results: a Destination
 * is wrapped in PresentableScreen first, and an already wrapped screen passes through as is.
 */
package fm.here.ui.features.chats.chat

import com.slack.circuit.runtime.GoToNavigator
import com.slack.circuit.runtime.screen.Screen
import fm.here.uicore.navigation.Destination
import fm.here.uicore.navigation.PresentableScreen

class PresentAnsweringNavigator(
  private val delegate: GoToNavigator,
) : GoToNavigator {
  override fun goTo(screen: Screen) {
    // Any other screen throws IllegalStateException before the delegate is reached.
    delegate.goTo(
      when (screen) {
        is Destination -> PresentableScreen(screen)
        is PresentableScreen -> screen
        else -> error("Not a screen that could be for results")
      }
    )
  }
}
