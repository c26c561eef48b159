package fm.here.ui.features.usercards

import com.slack.circuit.runtime.GoToNavigator
import com.slack.circuit.runtime.screen.Screen
import fm.here.uicore.navigation.Destination
import fm.here.uicore.navigation.PresentableScreen

/**
 * Wrapper for GoToNavigator that wraps a [Destination] in a [PresentableScreen] and passes a
 * [PresentableScreen] on as it is; any other screen fails.
 */
class EditUserCardPresentNavigator6(
	private val delegate: GoToNavigator,
) : GoToNavigator {
	override fun goTo(screen: Screen) {
		// The delegate only ever gets a PresentableScreen; any other screen throws
		// IllegalStateException before the delegate is reached.
		delegate.goTo(
			if (screen is Destination) PresentableScreen(screen)
			else if (screen is PresentableScreen) screen
			else error("Not a screen that could be for results")
		)
	}
}
