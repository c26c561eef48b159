/*
 * Wraps a Navigator so that navigation takes effect only while the given screen is the current
 * destination. All other Navigator members pass straight to the delegate. goTo and resetRoot do
 * nothing when the screen isn't current, and resetRoot then returns an empty list. pop on a screen
 * lower in the back stack first unwinds everything above it.
 */
package fm.here.uicore.circuit

import com.slack.circuit.runtime.Navigator
import com.slack.circuit.runtime.screen.PopResult
import com.slack.circuit.runtime.screen.Screen
import fm.here.core.data.immutableListOf
import fm.here.uicore.navigation.HereScreen
import fm.here.uicore.navigation.anyInBackstack
import fm.here.uicore.navigation.isCurrentDestination
import fm.here.uicore.navigation.peekDestination
import kotlinx.collections.immutable.ImmutableList
import timber.log.Timber

class OnlyCurrentScreenNavigator(
    private val currentScreen: HereScreen,
    private val delegate: Navigator,
) : Navigator by delegate {

    /**
     * This is recomputed on each read, because every pop changes the back stack. The peeked
     * destination is only logged.
     */
    private val isCurrent: Boolean
        get() {
            val tree = log
            val destination = delegate.peekDestination()
            tree.d("Checking $destination == $currentScreen")
            return delegate.isCurrentDestination(currentScreen)
        }

    override fun goTo(screen: Screen) {
        if (isCurrent) {
            delegate.goTo(screen)
        }
    }

    override fun pop(result: PopResult?): Screen? {
        if (isCurrent) {
            return delegate.pop(result)
        } else if (delegate.anyInBackstack { it == currentScreen }) {
            // Pop everything above this screen, then pop the screen itself.
            do {
                // These pops carry no result. The loop relies on the earlier back-stack check to
                // reach the screen.
                delegate.pop()
            } while (!isCurrent)

            // The result goes only to the pop that removes this screen.
            return delegate.pop(result)
        } else
            return null
    }

    override fun resetRoot(
        newRoot: Screen,
        saveState: Boolean,
        restoreState: Boolean,
    ): ImmutableList<Screen> {
        // A screen that isn't current can't replace the root, so a call from it is dropped.
        if (isCurrent)
            return delegate.resetRoot(newRoot, saveState, restoreState)
        else
            return immutableListOf()
    }

    companion object {
        internal val log: Timber.Tree
            get() = Timber.tag("CurrentScreenNavigator")
    }

}
