/*
 * Registers Koin factories that Circuit looks up by the LobbyScreen qualifier. One builds a
 * LobbyPresenter from the passed-in navigator plus the Config and UserProfileRepository it
 * resolves. The other returns the LobbyUi object.
 */
package fm.here.ui.features.lobby

import com.slack.circuit.runtime.CircuitContext
import com.slack.circuit.runtime.Navigator
import com.slack.circuit.runtime.presenter.Presenter
import com.slack.circuit.runtime.ui.Ui
import fm.here.base.koin.getAuthedScope
import fm.here.core.features.profile.UserProfileRepository
import fm.here.uicore.config.Config
import org.koin.core.qualifier.qualifier
import org.koin.dsl.module

val LobbyModule = module {
    factory<Presenter<*>>(qualifier<LobbyScreen>()) { (screen: LobbyScreen, navigator: Navigator, context: CircuitContext) ->
        val scope = getAuthedScope()
        LobbyPresenter(
            config = scope.get<Config>(),
            navigator = navigator,
            userProfileRepository = scope.get<UserProfileRepository>()
        )
    }

    factory<Ui<*>>(qualifier<LobbyScreen>()) { (screen: LobbyScreen, context: CircuitContext) ->
        getAuthedScope()
        LobbyUi
    }
}
