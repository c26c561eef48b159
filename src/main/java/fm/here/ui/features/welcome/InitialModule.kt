/*
 * Registers the Koin factories that Circuit uses to build InitialScreen's presenter and UI, both
 * keyed by a TypeQualifier on the screen class. The presenter gets AuthManager from the root scope
 * and receives the profile manager as a lambda, so it is only resolved when called.
 */
package fm.here.ui.features.welcome

import com.slack.circuit.runtime.CircuitContext
import com.slack.circuit.runtime.Navigator
import com.slack.circuit.runtime.presenter.Presenter
import com.slack.circuit.runtime.ui.Ui
import fm.here.base.koin.getAuthedScope
import fm.here.base.koin.getRootScope
import fm.here.core.features.auth.AuthManager
import fm.here.core.features.profile.UserProfileManager
import org.koin.core.qualifier.TypeQualifier
import org.koin.dsl.module

val InitialModule =
    module {
        // Parameters are destructured by position, so callers must pass the screen, navigator and
        // context in that order.
        factory<Presenter<*>>(TypeQualifier(InitialScreen::class)) { (screen: InitialScreen, navigator: Navigator, context: CircuitContext) ->
            val rootScope = getRootScope()

            InitialPresenter(
                authManager = rootScope.get<AuthManager>(),
                // The user profile manager lives in the authed scope, so it is resolved lazily
                getUserProfileManager = { rootScope.getAuthedScope().get<UserProfileManager>() },
                navigator = navigator,
            )
        }

        factory<Ui<*>>(TypeQualifier(InitialScreen::class)) { (screen: InitialScreen, context: CircuitContext) ->
            getRootScope()

            InitialUi
        }
    }
