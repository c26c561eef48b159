/*
 * Registers Koin factories that build the presenter and UI for GroupBouncerScreen from parameters
 * supplied when they are resolved.
 */
package fm.here.ui.features.groups

import com.slack.circuit.runtime.CircuitContext
import com.slack.circuit.runtime.Navigator
import com.slack.circuit.runtime.presenter.Presenter
import com.slack.circuit.runtime.ui.Ui
import fm.here.base.koin.authedScope
import fm.here.base.koin.getAuthedScope
import org.koin.core.qualifier.TypeQualifier
import org.koin.dsl.module

// Presenter and UI are keyed by the screen type and resolved within the authed scope.
val GroupBouncerModule = module {
  // Parameters arrive in the order screen, navigator, context. The two get() calls resolve
  // Analytics and GroupsRepository by parameter type, and only groupId is read from the screen.
  factory<Presenter<*>>(TypeQualifier(GroupBouncerScreen::class)) {
    (screen: GroupBouncerScreen, navigator: Navigator, context: CircuitContext) ->
    with(getAuthedScope()) { GroupBouncerPresenter(get(), screen.groupId, get(), navigator) }
  }
  factory<Ui<*>>(TypeQualifier(GroupBouncerScreen::class)) {
    (screen: GroupBouncerScreen, context: CircuitContext) ->
    with(getAuthedScope()) { GroupBouncerUi }
  }
}
