/*
 * Registers Koin factories that build the Circuit presenter and UI for the email sign-in screen.
 * Both are looked up by a qualifier made from the screen's class. Each factory receives its
 * parameters from the caller, and the presenter's other dependencies are resolved from rootScope.
 */
package fm.here.ui.features.welcome

import com.slack.circuit.runtime.CircuitContext
import com.slack.circuit.runtime.Navigator
import com.slack.circuit.runtime.presenter.Presenter
import com.slack.circuit.runtime.ui.Ui
import fm.here.base.koin.rootScope
import fm.here.core.analytics.Analytics
import fm.here.core.features.auth.AuthManager
import fm.here.core.prefs.StoredPrefs
import fm.here.uicore.config.Config
import fm.here.uicore.dfm.DynamicFeatures
import fm.here.uicore.toast.Toaster
import org.koin.core.qualifier.TypeQualifier
import org.koin.dsl.module

val signInWithEmailModule = module {
    // Presenter and Ui are both keyed by the screen type
    factory<Presenter<*>>(TypeQualifier(SignInWithEmailScreen::class)) { (screen: SignInWithEmailScreen, navigator: Navigator, context: CircuitContext) ->
        with(rootScope) {
            // Argument order must match the presenter's constructor: analytics, auth, config,
            // dynamic features, navigator, screen, prefs, toaster.
            SignInWithEmailPresenter(
                get<Analytics>(),
                get<AuthManager>(),
                get<Config>(),
                get<DynamicFeatures>(),
                navigator,
                screen,
                get<StoredPrefs>(),
                get<Toaster>()
            )
        }
    }

    factory<Ui<*>>(TypeQualifier(SignInWithEmailScreen::class)) { (screen: SignInWithEmailScreen, context: CircuitContext) ->
        with(rootScope) {
            // The Ui is a single object, so each lookup returns that same instance.
            SignInWithEmailUi
        }
    }
}
