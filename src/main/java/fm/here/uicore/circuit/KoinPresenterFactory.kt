/*
 * Resolves Circuit presenters from Koin's root scope for screens that map to a Destination. It
 * returns null for other screens, so Circuit can try its other factories.
 */
package fm.here.uicore.circuit

import com.slack.circuit.runtime.CircuitContext
import com.slack.circuit.runtime.Navigator
import com.slack.circuit.runtime.presenter.Presenter
import com.slack.circuit.runtime.screen.Screen
import fm.here.base.koin.rootScope
import fm.here.uicore.navigation.Destination
import fm.here.uicore.navigation.HereScreen
import kotlin.DeepRecursiveFunction
import org.koin.core.parameter.parametersOf
import org.koin.core.qualifier.TypeQualifier

class KoinPresenterFactory : Presenter.Factory {
    override fun create(
        screen: Screen,
        navigator: Navigator,
        context: CircuitContext,
    ): Presenter<*>? {
        val destination: Destination = screen.asDestinationOrNull() ?: return null
        // Requires every Destination to also be a HereScreen, since otherwise this cast throws.
        // The presenter receives the wrapped navigator, not the raw one.
        val safeNavigator = OnlyCurrentScreenNavigator(destination as HereScreen, navigator)
        val scope = rootScope
        // Looks up a presenter qualified by the destination's class, then by each of its superclasses.
        val finder = DeepRecursiveFunction<Class<*>, Presenter<*>?> { type ->
            scope.getOrNull<Presenter<*>>(
                qualifier = TypeQualifier(type.kotlin),
                parameters = { parametersOf(destination, safeNavigator, context) }
            ) ?: type.superclass?.let { callRecursive(it) }
        }
        // Example: for a destination of class B extending A, this tries B's qualifier, then A's,
        // then Any's, and returns null when none is registered.
        return finder(destination.javaClass)
    }
}
