/*
 * Registers Koin factories that build the photo picker sheet's Ui and Presenter. Both are keyed by
 * a TypeQualifier of PhotoPickerSheet, so they are looked up separately from other screens'
 * bindings. The presenter reads imageSizes from the root scope's EnvironmentConfig each time it is
 * created.
 */
package fm.here.ui.features.photopicker

import com.slack.circuit.runtime.CircuitContext
import com.slack.circuit.runtime.Navigator
import com.slack.circuit.runtime.presenter.Presenter
import com.slack.circuit.runtime.ui.Ui
import fm.here.base.koin.rootScope
import fm.here.core.config.EnvironmentConfig
import org.koin.core.qualifier.TypeQualifier
import org.koin.dsl.module

/**
 * Parameters are destructured by position, so callers must pass them in the listed order. The Ui
 * factory ignores its parameters and returns PhotoPickerUi.
 */
val PhotoPickerModule = module {
    /**
     * Provides the Ui for PhotoPickerSheet.
     */
    factory<Ui<*>>(TypeQualifier(PhotoPickerSheet::class)) { (screen: PhotoPickerSheet, context: CircuitContext) ->
        PhotoPickerUi
    }

    /**
     * Provides the Presenter for PhotoPickerSheet.
     */
    factory<Presenter<*>>(TypeQualifier(PhotoPickerSheet::class)) { (screen: PhotoPickerSheet, navigator: Navigator, context: CircuitContext) ->
        PhotoPickerPresenter(
            imageSizes = rootScope.get<EnvironmentConfig>().imageSizes,
            navigator = navigator,
            screen = screen
        )
    }
}
