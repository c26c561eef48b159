/*
 * Koin module that gives Circuit the presenter and UI for EditMoodSheet. Both factories take their
 * screen and navigator or context from the lookup parameters. The presenter's analytics, coroutine
 * scope and profile repository are resolved from the scope that getAuthedScope returns.
 */
package fm.here.ui.features.profile

import com.slack.circuit.runtime.CircuitContext
import com.slack.circuit.runtime.Navigator
import com.slack.circuit.runtime.presenter.Presenter
import com.slack.circuit.runtime.ui.Ui
import fm.here.base.koin.getAuthedScope
import fm.here.core.analytics.Analytics
import fm.here.core.features.profile.UserProfileRepository
import kotlinx.coroutines.CoroutineScope
import org.koin.core.module.Module
import org.koin.core.qualifier.TypeQualifier
import org.koin.dsl.module

val EditMoodModule: Module = module {
    // Presenter and UI are registered as factories qualified by the screen type.
    factory<Presenter<*>>(TypeQualifier(EditMoodSheet::class)) { (screen: EditMoodSheet, navigator: Navigator, context: CircuitContext) ->
        val scope = getAuthedScope()
        // The arguments are positional, so their order must match the EditMoodPresenter
        // constructor.
        EditMoodPresenter(
            scope.get<Analytics>(),
            scope.get<CoroutineScope>(),
            navigator,
            screen,
            scope.get<UserProfileRepository>(),
        )
    }
    factory<Ui<*>>(TypeQualifier(EditMoodSheet::class)) { (screen: EditMoodSheet, context: CircuitContext) ->
        getAuthedScope()
        // The same EditMoodUi object is returned for every lookup.
        EditMoodUi
    }
}
