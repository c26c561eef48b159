/*
 * Registers Koin factories that Circuit uses to build the presenter and UI for a
 * TextStylePickerSheet screen. Both build inside the scope returned by getAuthedScope, and the
 * presenter takes its UserProfileRepository from that scope.
 */
package fm.here.ui.features.textstylepicker

import com.slack.circuit.runtime.CircuitContext
import com.slack.circuit.runtime.Navigator
import com.slack.circuit.runtime.presenter.Presenter
import com.slack.circuit.runtime.ui.Ui
import fm.here.base.koin.authedScope
import fm.here.base.koin.getAuthedScope
import fm.here.core.features.profile.UserProfileRepository
import org.koin.core.module.Module
import org.koin.core.qualifier.TypeQualifier
import org.koin.dsl.module

public val TextStylePickerModule: Module = module {
    // Presenter and UI are both keyed by the screen type so Circuit can look them up per screen.
    factory<Presenter<*>>(TypeQualifier(TextStylePickerSheet::class)) { (screen: TextStylePickerSheet, navigator: Navigator, context: CircuitContext) ->
        with(getAuthedScope()) {
            // The repository is resolved from the authed scope rather than the root Koin scope.
            TextStylePickerPresenter(get<UserProfileRepository>())
        }
    }

    factory<Ui<*>>(TypeQualifier(TextStylePickerSheet::class)) { (screen: TextStylePickerSheet, context: CircuitContext) ->
        with(getAuthedScope()) {
            TextStylePickerUi
        }
    }
}
