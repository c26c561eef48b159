/*
 * Registers Koin factories that Circuit looks up by screen type to build the theme picker's
 * presenter and UI. Both resolve the authed scope first; the presenter takes analytics and the
 * profile repository from it, and the navigator from the factory parameters.
 */
package fm.here.ui.features.profile

import com.slack.circuit.runtime.CircuitContext
import com.slack.circuit.runtime.Navigator
import com.slack.circuit.runtime.presenter.Presenter
import com.slack.circuit.runtime.ui.Ui
import fm.here.base.koin.getAuthedScope
import fm.here.core.analytics.Analytics
import fm.here.core.features.profile.UserProfileRepository
import org.koin.core.qualifier.TypeQualifier
import org.koin.dsl.module

// Presenter and UI factories are keyed by the screen type.
internal val ThemePickerModule = module {
    // Parameters are destructured by position, so callers must pass screen, navigator and context
    // in that order.
    factory<Presenter<*>>(TypeQualifier(ThemePickerSheet::class)) { (screen: ThemePickerSheet, navigator: Navigator, context: CircuitContext) ->
        val authedScope = getAuthedScope()
        ThemePickerPresenter(
            analytics = authedScope.get<Analytics>(),
            navigator = navigator,
            userProfileRepository = authedScope.get<UserProfileRepository>()
        )
    }

    factory<Ui<*>>(TypeQualifier(ThemePickerSheet::class)) { (screen: ThemePickerSheet, context: CircuitContext) ->
        getAuthedScope()
        ThemePickerUi
    }
}
