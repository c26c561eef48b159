/*
 * Helpers that connect Circuit screens to Koin. One registers a screen type's presenter and UI as
 * factories keyed by that type's class; the other two turn a generic Screen into this app's
 * navigation types. Each factory first gets the scope for the given screen instance, then runs the
 * supplied builder inside that scope.
 */
package fm.here.uicore.circuit

import com.slack.circuit.runtime.CircuitContext
import com.slack.circuit.runtime.Navigator
import com.slack.circuit.runtime.presenter.Presenter
import com.slack.circuit.runtime.screen.Screen
import com.slack.circuit.runtime.ui.Ui
import fm.here.uicore.navigation.Destination
import fm.here.uicore.navigation.PresentableScreen
import org.koin.core.module.Module
import org.koin.core.qualifier.TypeQualifier
import org.koin.core.scope.Scope

inline fun <reified S : Screen> Module.circuitScreen(
    noinline screenScope: (S) -> Scope,
    noinline circuitPresenter: Scope.(
        S, Navigator, CircuitContext
    ) -> Presenter<*>,
    noinline circuitUi: Scope.(S, CircuitContext) -> Ui<*>,
) {
    // Callers must pass parameters in the order screen, navigator, context, as
    // KoinPresenterFactory does.
    factory<Presenter<*>>(TypeQualifier(S::class)) { (s: S, n: Navigator, c: CircuitContext) ->
        screenScope(s).circuitPresenter(s, n, c)
    }
    // Unlike the presenter, the UI is resolved with only the screen and context.
    factory<Ui<*>>(TypeQualifier(S::class)) { (s: S, c: CircuitContext) ->
        screenScope(s).circuitUi(s, c)
    }
}

fun Screen.asPresentableScreenOrThrow(): PresentableScreen {
    // Throws IllegalArgumentException, naming the screen, when it is not a PresentableScreen.
    return requireNotNull(this as? PresentableScreen) {
        "Was not a PresentableScreen. Was $this"
    }
}

fun Screen.asDestinationOrNull(): Destination? {
    // A Destination is returned as itself, a PresentableScreen yields its destination, and any
    // other screen gives null.
    return when (this) {
        is Destination -> {
            this
        }

        is PresentableScreen -> {
            destination
        }

        else -> {
            null
        }
    }
}
