/*
 * Forwards navigation to a delegate, wrapping Destination screens in PresentableScreen so they can
 * return results; every other navigator call goes straight to the delegate.
 */
package fm.here.ui.features.chats.skin

import com.slack.circuit.runtime.GoToNavigator
import com.slack.circuit.runtime.screen.Screen
import fm.here.uicore.navigation.Destination
import fm.here.uicore.navigation.PresentableScreen

/** Wraps destinations into presentable screens so that they can deliver results. */
internal class ResultsGoToNavigator(private val delegate: GoToNavigator) : GoToNavigator by delegate {
    /**
     * Any other kind of screen throws.
     */
    override fun goTo(screen: Screen) {
        delegate.goTo(
            when (screen) {
                is Destination -> PresentableScreen(screen)
                is PresentableScreen -> screen
                else -> error("Not a screen that could be for results")
            },
        )
    }
}
