/*
 * Registers with Koin the Circuit presenter and UI for GifPickerSheet, each as a factory under a
 * TypeQualifier of that screen class so both are found by screen type. The presenter factory
 * builds a new GifPickerPresenter per request from the authed scope's FeatureFlags and
 * GiphyRepository plus the navigator and screen handed in as parameters.
 */
package fm.here.ui.features.gifpicker

import com.slack.circuit.runtime.CircuitContext
import com.slack.circuit.runtime.Navigator
import com.slack.circuit.runtime.presenter.Presenter
import com.slack.circuit.runtime.ui.Ui
import fm.here.base.koin.getAuthedScope
import fm.here.core.config.FeatureFlags
import fm.here.core.features.giphy.GiphyRepository
import org.koin.core.qualifier.TypeQualifier
import org.koin.dsl.module

/**
 * Circuit bindings for the GIF picker's sheet entry point, keyed by [GifPickerSheet]. Dependencies
 * are resolved from the authed scope.
 */
val GifPickerModule = module {
    // Parameters are destructured by position, so callers must pass screen, navigator and context
    // in this order.
    factory<Presenter<*>>(qualifier = TypeQualifier(GifPickerSheet::class)) { (screen: GifPickerSheet, navigator: Navigator, context: CircuitContext) ->
        val scope = getAuthedScope()
        GifPickerPresenter(
            scope.get<FeatureFlags>(),
            scope.get<GiphyRepository>(),
            navigator,
            screen,
        )
    }
    factory<Ui<*>>(qualifier = TypeQualifier(GifPickerSheet::class)) { (screen: GifPickerSheet, context: CircuitContext) ->
        getAuthedScope()
        GifPickerUi
    }
}
