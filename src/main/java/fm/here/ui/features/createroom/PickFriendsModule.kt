/*
 * Registers Koin factories that build the pick-friends presenter and UI for Circuit, both
 * qualified by the screen type and run after fetching the authenticated scope.
 */
package fm.here.ui.features.createroom

import com.slack.circuit.runtime.CircuitContext
import com.slack.circuit.runtime.Navigator
import com.slack.circuit.runtime.presenter.Presenter
import com.slack.circuit.runtime.ui.Ui
import fm.here.base.koin.authedScope
import fm.here.base.koin.getAuthedScope
import org.koin.core.qualifier.TypeQualifier
import org.koin.dsl.module

val PickFriendsModule =
  module {
    // Presenter and UI factories are keyed by the screen type
    factory<Presenter<*>>(TypeQualifier(PickFriendsScreen::class)) {
      (screen: PickFriendsScreen, navigator: Navigator, context: CircuitContext) ->
      val scope = getAuthedScope()
      // The three scope.get() arguments are resolved by their parameter types from the
      // authenticated scope, while the navigator comes from the factory parameters.
      PickFriendsPresenter(
        scope.get(),
        navigator,
        scope.get(),
        scope.get(),
      )
    }
    factory<Ui<*>>(TypeQualifier(PickFriendsScreen::class)) {
      (screen: PickFriendsScreen, context: CircuitContext) ->
      getAuthedScope()
      // PickFriendsUi is returned as is rather than constructed for each request.
      PickFriendsUi
    }
  }
