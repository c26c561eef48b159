/*
 * Registers Koin factories that hand Circuit the presenter and the UI for DynamicConfigScreen,
 * looked up by its type qualifier.
 */
package fm.here.advanced.features.config

import com.slack.circuit.runtime.CircuitContext
import com.slack.circuit.runtime.Navigator
import com.slack.circuit.runtime.presenter.Presenter
import com.slack.circuit.runtime.ui.Ui
import fm.here.base.koin.rootScope
import org.koin.core.qualifier.TypeQualifier
import org.koin.dsl.module

val DynamicConfigModule = module {

    factory<Presenter<*>>(TypeQualifier(DynamicConfigScreen::class)) { (
        screen: DynamicConfigScreen,
        navigator: Navigator,
        context: CircuitContext,
    ) ->
        val scope = rootScope
        // Only the navigator comes from the Circuit call; the context and the three config
        // dependencies are resolved by type from the root scope.
        DynamicConfigPresenter(
            context = scope.get(),
            configCatOverrides = scope.get(),
            configCatProxy = scope.get(),
            dynamicConfig = scope.get(),
            navigator = navigator,
        )
    }

    factory<Ui<*>>(TypeQualifier(DynamicConfigScreen::class)) { (
        screen: DynamicConfigScreen,
        context: CircuitContext,
    ) ->
        rootScope
        // The UI is a stateless singleton, so every call returns the same object.
        DynamicConfigUi
    }
}
