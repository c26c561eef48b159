/*
 * Registers Koin factories that give Circuit the presenter and UI for ChatSkinPickerScreen, both
 * keyed by a TypeQualifier on the screen class. Each factory takes Circuit's parameters and
 * resolves everything else inside the authed scope.
 */
package fm.here.ui.features.chats.skin

import com.slack.circuit.runtime.CircuitContext
import com.slack.circuit.runtime.Navigator
import com.slack.circuit.runtime.presenter.Presenter
import com.slack.circuit.runtime.ui.Ui
import fm.here.base.koin.authedScope
import fm.here.base.koin.getAuthedScope
import org.koin.core.qualifier.TypeQualifier
import org.koin.dsl.module

// Presenter and UI for ChatSkinPickerScreen, keyed by the screen type and resolved from the authed scope.
val ChatSkinPickerModule = module {
  factory<Presenter<*>>(TypeQualifier(ChatSkinPickerScreen::class)) {
    (screen: ChatSkinPickerScreen, navigator: Navigator, context: CircuitContext) ->
    with(getAuthedScope()) {
      // Argument order matters: navigator goes fourth and screen last, while the four get() calls
      // resolve by type from the authed scope.
      ChatSkinPickerPresenter(get(), get(), get(), navigator, get(), screen)
    }
  }
  factory<Ui<*>>(TypeQualifier(ChatSkinPickerScreen::class)) {
    (screen: ChatSkinPickerScreen, context: CircuitContext) ->
    with(getAuthedScope()) { ChatSkinPickerUi }
  }
}
