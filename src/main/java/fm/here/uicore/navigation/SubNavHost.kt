/*
 * Embeds Circuit navigation inside a single destination. The internal SubNavHost keeps its own
 * saveable back stack and a Navigator over it. That navigator pushes allowed destinations locally
 * and hands other screens, root resets and pops from an empty local stack to the outer navigator
 * in SubNavHostState. The public variants render one screen with CircuitContent and report
 * navigation events to the caller. The result variant turns a Pop into a typed result, and every
 * variant publishes its HostType through LocalHostType.
 */
package fm.here.uicore.navigation

import android.annotation.SuppressLint
import androidx.activity.compose.BackHandler
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import com.slack.circuit.backstack.rememberSaveableBackStack
import com.slack.circuit.foundation.CircuitContent
import com.slack.circuit.foundation.NavEvent
import com.slack.circuit.foundation.NavigableCircuitContent
import com.slack.circuit.runtime.Navigator
import com.slack.circuit.runtime.screen.PopResult
import com.slack.circuit.runtime.screen.Screen
import fm.here.uicore.circuit.asDestinationOrNull
import kotlin.reflect.safeCast
import kotlinx.collections.immutable.ImmutableList
import kotlinx.collections.immutable.toImmutableList

/**
 * A Circuit navigator wrapping host allowing for sub-navigation trees embedded in
 * one navigation destination.
 *
 * @param state see [SubNavHostState]
 * @param hostType [HostType] to create embedded trees
 */
@Composable
internal fun SubNavHost(
    state: SubNavHostState,
    modifier: Modifier = Modifier,
    hostType: HostType = HostType.Embedded(LocalHostType.current),
) {
    // The stack starts with the state's initial screen and is saveable, so it survives
    // recomposition and saved-state restoration.
    val backstack = rememberSaveableBackStack(PresentableScreen(state.initialScreen))
    // Keyed on state and backstack, so a new state gets a navigator that delegates to its own
    // outer navigator.
    val subNavigator = remember(state, backstack) {
        object : Navigator {
            override fun goTo(screen: Screen) {
                val destination = screen.asDestinationOrNull()
                // A screen stays local only if it converts to a Destination that is an instance of
                // an allowed class. An unlisted destination or a non-destination screen goes to
                // the outer navigator.
                if (destination != null && state.allowedScreens.any { it.isInstance(destination) }) {
                    backstack.push(PresentableScreen(destination))
                } else {
                    state.navigator.goTo(screen)
                }
            }

            /**
             * The outer navigator is consulted only when the local stack is empty.
             */
            override fun peek(): Screen? = backstack.firstOrNull()?.screen ?: state.navigator.peek()

            override fun peekBackStack(): ImmutableList<Screen> {
                // Local entries come first, then the outer stack, so callers see one continuous
                // history.
                return (backstack.map { it.screen } + state.navigator.peekBackStack()).toImmutableList()
            }

            /**
             * The outer navigator receives the same result only when the local pop returns null.
             */
            override fun pop(result: PopResult?): Screen? =
                backstack.pop(result)?.screen ?: state.navigator.pop(result)

            /**
             * Root resets never touch the local stack.
             */
            override fun resetRoot(
                newRoot: Screen,
                saveState: Boolean,
                restoreState: Boolean,
            ): ImmutableList<Screen> =
                state.navigator.resetRoot(newRoot, saveState, restoreState)
        }
    }

    // Only intercept back presses while the embedded stack holds more than its root.
    BackHandler(backstack.size > 1) { subNavigator.pop() }

    // Descendants read hostType here; by default it wraps the enclosing host type in Embedded.
    CompositionLocalProvider(
        LocalHostType provides hostType,
    ) {
        NavigableCircuitContent(
            navigator = subNavigator,
            backStack = backstack,
            modifier = modifier,
        )
    }
}

/**
 * Renders one destination without a local back stack and passes every event to onNavEvent.
 */
@Suppress("FunctionNaming") // Composable function
@SuppressLint("ComposableNaming")
@Composable
public fun SubNavHost(
    screen: Destination,
    onNavEvent: (NavEvent) -> Unit,
    modifier: Modifier = Modifier,
    hostType: HostType = HostType.Embedded(LocalHostType.current),
) {
    CompositionLocalProvider(
        LocalHostType provides hostType,
    ) {
        CircuitContent(
            screen = screen,
            modifier = modifier,
            onNavEvent = onNavEvent,
        )
    }
}

@Suppress("FunctionNaming") // Composable function
@SuppressLint("ComposableNaming")
@Composable
public fun <D : Destination, R : PopResult> SubNavHostForResult(
    screen: D,
    onNavEvent: (NavEvent) -> Unit,
    onResult: (result: R) -> Unit,
    modifier: Modifier = Modifier,
    hostType: HostType = HostType.Embedded(LocalHostType.current),
) where D : DestinationForResult<R> {
    CompositionLocalProvider(
        LocalHostType provides hostType,
    ) {
        // A Pop reaches onResult only if its result is an instance of resultType(); a null or
        // mismatched result is dropped. ResetRoot is ignored and only GoTo reaches onNavEvent.
        CircuitContent(
            screen = screen,
            modifier = modifier,
            onNavEvent = remember(onNavEvent, screen, onResult) {
                { navEvent: NavEvent ->
                    when (navEvent) {
                        is NavEvent.Pop -> screen.resultType().safeCast(navEvent.result)?.let(onResult)
                        is NavEvent.ResetRoot -> Unit
                        is NavEvent.GoTo -> onNavEvent(navEvent)
                    }
                }
            },
        )
    }
}
