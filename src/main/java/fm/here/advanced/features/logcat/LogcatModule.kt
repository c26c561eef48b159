/*
 * Registers the logcat feature with Koin: one shared LogcatRepository, plus a Ui factory and a
 * Presenter factory keyed on LogcatScreen's class. Each presenter request builds a new
 * LogcatPresenter, and every presenter gets the same repository.
 */
package fm.here.advanced.features.logcat

import com.slack.circuit.runtime.CircuitContext
import com.slack.circuit.runtime.Navigator
import com.slack.circuit.runtime.presenter.Presenter
import com.slack.circuit.runtime.ui.Ui
import fm.here.base.koin.getRootScope
import fm.here.core.prefs.StoredPrefs
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import org.koin.core.qualifier.TypeQualifier
import org.koin.dsl.module

val LogcatModule = module {

    // A single: the repository is built once, on Dispatchers.IO with the CoroutineScope from Koin,
    // and then reused.
    single {
        LogcatRepository(get<CoroutineScope>(), Dispatchers.IO)
    }

    // Both factories take screen and context as parameters, but the result is always the stateless
    // LogcatUi object.
    factory<Ui<*>>(TypeQualifier(LogcatScreen::class)) { (screen: LogcatScreen, context: CircuitContext) ->
        with(getRootScope()) {
            LogcatUi
        }
    }

    // The repository and StoredPrefs come from the receiver returned by getRootScope(). The
    // navigator is passed in by the caller.
    factory<Presenter<*>>(TypeQualifier(LogcatScreen::class)) { (screen: LogcatScreen, navigator: Navigator, context: CircuitContext) ->
        with(getRootScope()) {
            LogcatPresenter(get<LogcatRepository>(), navigator, get<StoredPrefs>())
        }
    }
}
