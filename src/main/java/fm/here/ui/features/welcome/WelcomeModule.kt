/*
 * Registers Koin factories for the Welcome screen's presenter and UI. Both are keyed by a
 * TypeQualifier on WelcomeScreen, and each is resolved with the root scope as receiver.
 */
package fm.here.ui.features.welcome

import com.slack.circuit.runtime.CircuitContext
import com.slack.circuit.runtime.Navigator
import com.slack.circuit.runtime.presenter.Presenter
import com.slack.circuit.runtime.ui.Ui
import fm.here.base.koin.getAuthedScope
import fm.here.base.koin.rootScope
import fm.here.core.features.profile.UserProfileManager
import org.koin.core.qualifier.TypeQualifier
import org.koin.dsl.module

val WelcomeModule = module {
  factory<Presenter<*>>(TypeQualifier(WelcomeScreen::class)) {
      (screen: WelcomeScreen, navigator: Navigator, context: CircuitContext) ->
    // Dependencies are resolved from the root scope; the profile manager lazily from the authed scope
    with(rootScope) {
      // Six get() calls resolve in the presenter's constructor order. The navigator comes from the
      // factory parameters, not from Koin.
      WelcomePresenter(
          get(),
          get(),
          get(),
          get(),
          get(),
          { getAuthedScope().get<UserProfileManager>() },
          navigator,
          get(),
      )
    }
  }
  // Each request returns the same WelcomeUi object.
  factory<Ui<*>>(TypeQualifier(WelcomeScreen::class)) { (screen: WelcomeScreen, context: CircuitContext) ->
    with(rootScope) { WelcomeUi }
  }
}
