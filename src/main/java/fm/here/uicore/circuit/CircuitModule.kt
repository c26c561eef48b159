/*
 * Registers one shared Circuit whose presenter and UI factories are Koin-backed singletons, with
 * HereNavDecoration as its default navigation decoration.
 */
package fm.here.uicore.circuit

import com.slack.circuit.foundation.Circuit
import com.slack.circuit.runtime.presenter.Presenter
import com.slack.circuit.runtime.ui.Ui
import fm.here.uicore.navigation.HereNavDecoration
import org.koin.dsl.module

val CircuitModule = module {
    // Order doesn't matter here, because Koin builds singletons lazily on their first request.
    single {
        Circuit.Builder()
            .addPresenterFactory(get<Presenter.Factory>())
            .addUiFactory(get<Ui.Factory>())
            .setDefaultNavDecoration(HereNavDecoration())
            .build()
    }
    single<Presenter.Factory> { KoinPresenterFactory() }
    single<Ui.Factory> { KoinUiFactory() }
}
