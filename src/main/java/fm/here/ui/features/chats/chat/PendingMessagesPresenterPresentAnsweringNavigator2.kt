package fm.here.ui.features.chats.chat

import com.slack.circuit.runtime.GoToNavigator
import com.slack.circuit.runtime.screen.Screen
import fm.here.uicore.navigation.Destination
import fm.here.uicore.navigation.PresentableScreen

internal class PendingMessagesPresenterPresentAnsweringNavigator2(
  private val delegate: GoToNavigator,
) : GoToNavigator {
  // Destinations are wrapped so they can be navigated to for a result.
  override fun goTo(screen: Screen) {
    // Destinations get wrapped in PresentableScreen and PresentableScreens pass unchanged. Any
    // other screen throws IllegalStateException before the delegate is called.
    delegate.goTo((screen as? Destination)?.let(::PresentableScreen) ?: (screen as? PresentableScreen) ?: error("Not a screen that could be for results"))
  }
}
