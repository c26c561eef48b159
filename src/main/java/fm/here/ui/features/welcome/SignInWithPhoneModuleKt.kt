/*
 * Registers Koin factories for the presenter and the UI of SignInWithPhoneScreen, each keyed by a
 * TypeQualifier on the screen class. Each factory takes its Circuit arguments as destructured
 * parameters. The presenter factory pulls shared services from the root scope, and the UI factory
 * returns the single SignInWithPhoneUi object.
 */
@file:JvmName("SignInWithPhoneModuleKt")

package fm.here.ui.features.welcome

import com.slack.circuit.runtime.CircuitContext
import com.slack.circuit.runtime.Navigator
import com.slack.circuit.runtime.presenter.Presenter
import com.slack.circuit.runtime.ui.Ui
import fm.here.base.koin.getAuthedScope
import fm.here.base.koin.getRootScope
import fm.here.core.analytics.Analytics
import fm.here.core.features.auth.AuthManager
import fm.here.core.features.profile.UserProfileManager
import fm.here.core.phonenumber.PhoneNumberFormatter
import fm.here.uicore.config.Config
import fm.here.uicore.dfm.DynamicFeatures
import fm.here.uicore.toast.Toaster
import org.koin.core.qualifier.TypeQualifier
import org.koin.dsl.module

val SignInWithPhoneModule =
    module {
        // Parameters are destructured by position, so callers must supply screen, navigator and
        // context in that order; only navigator is used.
        factory<Presenter<*>>(TypeQualifier(SignInWithPhoneScreen::class)) { (screen: SignInWithPhoneScreen, navigator: Navigator, context: CircuitContext) ->
            val rootScope = getRootScope()
            // The profile manager is passed as a lambda, so the authed scope is not touched while
            // this factory runs.
            SignInWithPhonePresenter(
                analytics = rootScope.get<Analytics>(),
                authManager = rootScope.get<AuthManager>(),
                config = rootScope.get<Config>(),
                dynamicFeatures = rootScope.get<DynamicFeatures>(),
                navigator = navigator,
                phoneNumberFormatter = rootScope.get<PhoneNumberFormatter>(),
                // Resolved on demand from the authed scope
                getUserProfileManager = { rootScope.getAuthedScope().get<UserProfileManager>() },
                toaster = rootScope.get<Toaster>(),
            )
        }

        // Takes screen and context by position but uses neither.
        factory<Ui<*>>(TypeQualifier(SignInWithPhoneScreen::class)) { (screen: SignInWithPhoneScreen, context: CircuitContext) ->
            getRootScope()
            SignInWithPhoneUi
        }
    }
