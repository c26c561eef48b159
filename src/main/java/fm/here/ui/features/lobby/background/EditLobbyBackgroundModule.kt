/*
 * Registers Koin factories for this sheet's presenter and UI, both qualified by
 * EditLobbyBackgroundSheet's class, so one lookup key yields the matching pair.
 */
package fm.here.ui.features.lobby.background

import com.slack.circuit.runtime.CircuitContext
import com.slack.circuit.runtime.Navigator
import com.slack.circuit.runtime.presenter.Presenter
import com.slack.circuit.runtime.ui.Ui
import fm.here.base.koin.getAuthedScope
import fm.here.core.analytics.Analytics
import fm.here.core.features.profile.UserProfileRepository
import fm.here.uicore.config.Config
import org.koin.core.qualifier.TypeQualifier
import org.koin.dsl.module

val EditLobbyBackgroundModule = module {
    // Parameters arrive as screen, navigator, context; services come from the authed scope, and
    // the navigator is passed through from the lookup.
    factory<Presenter<*>>(TypeQualifier(EditLobbyBackgroundSheet::class)) { (screen: EditLobbyBackgroundSheet, navigator: Navigator, context: CircuitContext) ->
        val scope = getAuthedScope()
        EditLobbyBackgroundPresenter(
            analytics = scope.get<Analytics>(),
            config = scope.get<Config>(),
            navigator = navigator,
            userProfileRepository = scope.get<UserProfileRepository>()
        )
    }
    // Every call returns the same EditLobbyBackgroundUi object, unlike the presenter, which is
    // built new.
    factory<Ui<*>>(TypeQualifier(EditLobbyBackgroundSheet::class)) { (screen: EditLobbyBackgroundSheet, context: CircuitContext) ->
        // The authed scope is resolved here too, although the UI needs nothing from it.
        getAuthedScope()
        EditLobbyBackgroundUi
    }
}
