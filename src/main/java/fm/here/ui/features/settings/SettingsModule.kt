/*
 * Registers Koin factories for the SettingsScreen presenter and UI, each keyed by a TypeQualifier
 * on the screen class. The presenter receives the navigator passed in at request time. Every other
 * dependency is resolved with get() inside the scope from getAuthedScope(). The UI factory returns
 * the shared SettingsUi object.
 */
package fm.here.ui.features.settings

import com.slack.circuit.runtime.CircuitContext
import com.slack.circuit.runtime.Navigator
import com.slack.circuit.runtime.presenter.Presenter
import com.slack.circuit.runtime.ui.Ui
import fm.here.base.koin.authedScope
import fm.here.base.koin.getAuthedScope
import org.koin.core.qualifier.TypeQualifier
import org.koin.dsl.module

internal val SettingsModule =
    module {
        // Being a factory, this builds a new SettingsPresenter on each request. Ten of its eleven
        // arguments come from get(), so a missing Koin binding for any of them fails only at
        // resolution time, when the presenter is requested.
        factory<Presenter<*>>(qualifier = TypeQualifier(SettingsScreen::class)) { (screen: SettingsScreen, navigator: Navigator, context: CircuitContext) ->
            with(getAuthedScope()) {
                SettingsPresenter(
                    activityTracker = get(),
                    analytics = get(),
                    authManager = get(),
                    buildConfig = get(),
                    dynamicFeatures = get(),
                    environmentConfig = get(),
                    featureFlags = get(),
                    notificationManager = get(),
                    navigator = navigator,
                    phoneNumberFormatter = get(),
                    toaster = get()
                )
            }
        }
        factory<Ui<*>>(qualifier = TypeQualifier(SettingsScreen::class)) { (screen: SettingsScreen, context: CircuitContext) ->
            with(getAuthedScope()) {
                // SettingsUi is returned as is, so all requests share the one object.
                SettingsUi
            }
        }
    }
