/*
 * Registers Koin factories that build the presenter and UI for ChatMessageOptionsSheet inside the
 * authed scope. Both are keyed by the same TypeQualifier on the sheet class, and the presenter
 * takes its screen and navigator from the factory parameters.
 */
package fm.here.ui.features.chats.chat

import com.slack.circuit.runtime.CircuitContext
import com.slack.circuit.runtime.Navigator
import com.slack.circuit.runtime.presenter.Presenter
import com.slack.circuit.runtime.ui.Ui
import fm.here.base.data.UserId
import fm.here.base.koin.authedScope
import fm.here.base.koin.getAuthedScope
import org.koin.core.module.Module
import org.koin.core.qualifier.TypeQualifier
import org.koin.dsl.module

public val ChatMessageOptionsModule: Module = module {
  authedScope {
    // The parameter destructuring is positional, so callers must pass the screen, navigator and
    // context in exactly that order.
    factory<Presenter<*>>(
      qualifier = TypeQualifier(ChatMessageOptionsSheet::class),
    ) { (screen: ChatMessageOptionsSheet, navigator: Navigator, context: CircuitContext) ->
      // Dependencies come from the authed scope, not from the factory's own scope.
      with(getAuthedScope()) {
        ChatMessageOptionsPresenter(
          analytics = get(),
          chatRepository = get(),
          featureFlags = get(),
          mediaDownloader = get(),
          emojiRepository = get(),
          navigator = navigator,
          screen = screen,
          userId = get<UserId>(),
          userProfileRepository = get(),
        )
      }
    }

    // This factory expects only the screen and context, and returns ChatMessageOptionsUi as it
    // stands, with no constructor call.
    factory<Ui<*>>(
      qualifier = TypeQualifier(ChatMessageOptionsSheet::class),
    ) { (screen: ChatMessageOptionsSheet, context: CircuitContext) ->
      with(getAuthedScope()) { ChatMessageOptionsUi }
    }
  }
}
