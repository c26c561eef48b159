/*
 * Registers Koin factories that build the YouTube search sheet's Circuit presenter and UI. Each
 * factory is keyed by a TypeQualifier on YouTubeSearchSheet so that a lookup by screen type finds
 * it. Dependencies not passed as parameters resolve inside the authed scope.
 */
package fm.here.ui.features.room.mediaplayer

import com.slack.circuit.runtime.CircuitContext
import com.slack.circuit.runtime.Navigator
import com.slack.circuit.runtime.presenter.Presenter
import com.slack.circuit.runtime.ui.Ui
import fm.here.base.koin.authedScope
import org.koin.core.qualifier.TypeQualifier
import org.koin.dsl.module

// Presenter and Ui are registered per screen type; dependencies come from the authed scope.
val YouTubeSearchModule = module {
    factory<Presenter<*>>(TypeQualifier(YouTubeSearchSheet::class)) { (screen: YouTubeSearchSheet, navigator: Navigator, context: CircuitContext) ->
        with(authedScope) {
            // Each get() resolves by the constructor's declared parameter type: Config first, then
            // YouTubeSearchRepository.
            YouTubeSearchPresenter(get(), navigator, screen, get())
        }
    }
    factory<Ui<*>>(TypeQualifier(YouTubeSearchSheet::class)) { (screen: YouTubeSearchSheet, context: CircuitContext) ->
        with(authedScope) {
            YouTubeSearchUi
        }
    }
}
