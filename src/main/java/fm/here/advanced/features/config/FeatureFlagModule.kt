/*
 * Registers Koin factories through which Circuit builds the presenter and UI for
 * FeatureFlagsScreen, keyed by its type qualifier. Presenter dependencies come from rootScope, the
 * navigator from factory parameters.
 */
package fm.here.advanced.features.config

import com.slack.circuit.runtime.CircuitContext
import com.slack.circuit.runtime.Navigator
import com.slack.circuit.runtime.presenter.Presenter
import com.slack.circuit.runtime.ui.Ui
import fm.here.base.koin.rootScope
import fm.here.config.ConfigCatProxy
import org.koin.core.qualifier.TypeQualifier
import org.koin.dsl.module

val FeatureFlagModule = module {
    // Circuit resolves presenters and UIs by the screen's type qualifier.
    factory<Presenter<*>>(TypeQualifier(FeatureFlagsScreen::class)) { (screen: FeatureFlagsScreen, navigator: Navigator, context: CircuitContext) ->
        with(rootScope) {
            // The core FeatureFlags type is fully qualified because this package declares its own
            // FeatureFlags object.
            FeatureFlagsPresenter(get<ConfigCatOverrides>(), get<ConfigCatProxy>(), get<fm.here.core.config.FeatureFlags>(), navigator)
        }
    }
    factory<Ui<*>>(TypeQualifier(FeatureFlagsScreen::class)) { (screen: FeatureFlagsScreen, context: CircuitContext) ->
        with(rootScope) { FeatureFlagsUi }
    }
}
