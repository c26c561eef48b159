/*
 * Wraps a Circuit navigator, delegating every member it does not override, and routes each goTo by
 * screen kind: NavAction goes to the onNavAction callback, Destination is wrapped in a
 * PresentableScreen, and ComplexNavigation runs its transaction against a scope backed by this
 * navigator. Before a presentable screen is pushed, the back stack is trimmed according to its
 * presentation info, so sheets and overlays replace each other instead of piling up. resetRoot
 * accepts only full-screen presentations. The orientation is derived from the back stack.
 */
package fm.here.uicore.navigation

import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.getValue
import com.slack.circuit.backstack.SaveableBackStack
import com.slack.circuit.runtime.Navigator
import com.slack.circuit.runtime.screen.PopResult
import com.slack.circuit.runtime.screen.Screen
import fm.here.uicore.circuit.asPresentableScreenOrThrow
import kotlin.reflect.KClass
import kotlinx.collections.immutable.ImmutableList
import kotlinx.collections.immutable.ImmutableSet
import timber.log.Timber

class HereNavigator(
    val backStack: SaveableBackStack,
    private val rootScreens: ImmutableSet<KClass<out Screen>>,
    private val navigator: Navigator,
    private val onNavAction: (NavAction) -> Unit,
) : Navigator by navigator {
    /**
     * The current orientation of the app. This is taken from the first back stack entry
     * presented as a [PresentationInfo.Screen].
     */
    val currentOrientation by derivedStateOf {
        // Because this is read inside derivedStateOf, it is recomputed when the back stack state
        // it read changes; firstNotNullOf throws if no entry carries a PresentationInfo.Screen.
        backStack
            .asSequence()
            .map { it.screen.asPresentableScreenOrThrow() }
            .firstNotNullOf { it.presentationInfo as? PresentationInfo.Screen }
            .orientation
    }

    override fun pop(result: PopResult?): Screen? {
        log.i("pop()")
        return navigator.pop(result)
    }

    override fun goTo(screen: Screen) {
        log.i("goTo($screen)")
        when (screen) {
            is NavAction -> onNavAction(screen)
            is Destination -> goToInternal(PresentableScreen(screen))
            is PresentableScreen -> goToInternal(screen)

            is ComplexNavigation -> {
                // The with block puts the screen in scope as receiver, so transact, declared on
                // ComplexNavigation for a TransactionScope receiver, can be called on the scope.
                with(screen) { transactionScope().transact() }
            }

            else -> throw IllegalArgumentException("Unknown screen type")
        }
    }

    private fun transactionScope(): ComplexNavigation.TransactionScope = object :
        ComplexNavigation.TransactionScope {
        override val currentScreen: PresentableScreen?
            get() = backStack.topRecord?.screen?.asPresentableScreenOrThrow()

        override fun push(screen: PresentableScreen) = goToInternal(screen)
        // Goes through this navigator's pop rather than the inner one, so the call is logged, and
        // passes no result.
        override fun pop(): PresentableScreen? = this@HereNavigator.pop()?.asPresentableScreenOrThrow()
        override fun resetRoot(newRoot: PresentableScreen) {
            // Routes through the override below, so the root must still have a Screen
            // presentation.
            this@HereNavigator.resetRoot(newRoot)
        }
    }

    private fun goToInternal(screen: PresentableScreen) {
        when (val info = screen.presentationInfo) {
            is PresentationInfo.Sheet -> {
                // Pop everything until we get to the next `PresentationInfo.Screen`,
                // unless we are presenting a destination for a result.
                if (screen.destination !is DestinationForResult<*>) {
                    // popUntil stops at the first entry that matches, so a new sheet replaces any
                    // sheets or overlays above the nearest full screen; a DestinationForResult
                    // skips this, keeping its caller on the stack to receive the result.
                    backStack.popUntil {
                        it.screen.asPresentableScreenOrThrow().presentationInfo is PresentationInfo.Screen
                    }
                }
                navigator.goTo(screen)
            }

            is PresentationInfo.Overlay -> {
                // Pop everything until we get to the first non-overlay,
                // unless we are presenting a destination for a result.
                if (screen.destination !is DestinationForResult<*>) {
                    backStack.popUntil {
                        it.screen.asPresentableScreenOrThrow().presentationInfo !is PresentationInfo.Overlay
                    }
                }
                navigator.goTo(screen)
            }

            is PresentationInfo.Screen -> {
                // A destination whose class is in rootScreens clears the stack rather than being
                // pushed on top.
                if (rootScreens.any { it.isInstance(screen.destination) }) {
                    // reset the back stack to the root screen
                    resetRoot(screen)
                } else {
                    // Pop everything until we get to the first `PresentationInfo.Screen`.
                    backStack.popUntil {
                        it.screen.asPresentableScreenOrThrow().presentationInfo is PresentationInfo.Screen
                    }
                    navigator.goTo(screen)
                }
            }
        }
    }

    override fun resetRoot(newRoot: Screen, saveState: Boolean, restoreState: Boolean): ImmutableList<Screen> {
        log.i("resetRoot($newRoot)")
        val screen = when (newRoot) {
            is Destination -> PresentableScreen(newRoot)
            is PresentableScreen -> newRoot
            else -> error("unsupported screen type")
        }
        // Throws IllegalStateException if a sheet or overlay is passed as the root.
        check(screen.presentationInfo is PresentationInfo.Screen)
        return navigator.resetRoot(screen, saveState, restoreState)
    }

    companion object {
        /**
         * A getter is used because a Timber tag applies only to the next log call, so the tag has
         * to be set again on every access.
         */
        internal val log: Timber.Tree
            get() = Timber.tag("HereNavigator")
    }
}
