/*
 * Supplies Circuit with a Ui for a screen by looking it up in the Koin root scope, keyed by the
 * destination's class and then by each superclass in turn. Screens that aren't destinations give
 * null.
 */
package fm.here.uicore.circuit

import com.slack.circuit.runtime.CircuitContext
import com.slack.circuit.runtime.screen.Screen
import com.slack.circuit.runtime.ui.Ui
import fm.here.base.koin.rootScope
import org.koin.core.parameter.parametersOf
import org.koin.core.qualifier.TypeQualifier

@PublishedApi
internal class KoinUiFactory : Ui.Factory {
    override fun create(screen: Screen, context: CircuitContext): Ui<*>? {
        val innerScreen = screen.asDestinationOrNull() ?: return null
        // The lambda builds parameters only when Koin resolves a binding, and each lookup up the
        // class chain gets the same screen and context.
        val params = { parametersOf(innerScreen, context) }
        // Looks up a Ui bound to the destination's class, falling back to its superclasses.
        val uiResolver = DeepRecursiveFunction<Class<*>, Ui<*>?> { clazz ->
            rootScope.getOrNull<Ui<*>>(
                qualifier = TypeQualifier(clazz.kotlin),
                parameters = params,
            ) ?: clazz.superclass?.let { callRecursive(it) }
        }

        // Starting from the runtime class lets a subclass binding win over one for its parent.
        return uiResolver(innerScreen::class.java)
    }
}
