/*
 * Wires the chats feature into Koin so Circuit can build the presenters and UIs for ChatsScreen
 * and ChatsSheet. Each factory is keyed by a TypeQualifier of its destination class and receives
 * its parameters at lookup.
 */
package fm.here.ui.features.chats

import com.slack.circuit.runtime.CircuitContext
import com.slack.circuit.runtime.Navigator
import com.slack.circuit.runtime.presenter.Presenter
import com.slack.circuit.runtime.ui.Ui

import fm.here.base.koin.authedScope
import fm.here.base.koin.getAuthedScope
import fm.here.core.data.immutableSetOf
import fm.here.ui.features.chats.chat.ChatScreen
import fm.here.uicore.navigation.SubNavHostPresenter
import fm.here.uicore.navigation.SubNavHostUi

import org.koin.core.module.Module
import org.koin.core.qualifier.TypeQualifier
import org.koin.dsl.module

public val ChatsModule: Module =
  module {
    authedScope {
      // A scoped binding keeps one instance per authed scope, so every lookup inside that scope
      // shares it.
      scoped { ChatListPresenter(get(), get(), get()) }
    }
    // Screen presenters and UIs resolve their dependencies from the authed scope.
    factory<Presenter<*>>(TypeQualifier(ChatsScreen::class)) {
      (screen: ChatsScreen, navigator: Navigator, context: CircuitContext) ->
      with(getAuthedScope()) {
        // Only the navigator comes from the factory parameters; screen and context go unused.
        ChatsPresenter(get(), get(), get(), navigator, get(), get(), get())
      }
    }
    factory<Ui<*>>(TypeQualifier(ChatsScreen::class)) { (screen: ChatsScreen, context: CircuitContext) ->
      with(getAuthedScope()) { ChatsUi }
    }
    factory<Presenter<*>>(TypeQualifier(ChatsSheet::class)) {
      (sheet: ChatsSheet, navigator: Navigator, context: CircuitContext) ->
      with(getAuthedScope()) {
        // The sheet delegates to SubNavHostPresenter, passing a fresh ChatsScreen, the ChatScreen
        // and ChatsScreen classes, and the outer navigator.
        SubNavHostPresenter(
          ChatsScreen(),
          immutableSetOf(ChatScreen::class, ChatsScreen::class),
          navigator,
        )
      }
    }
    factory<Ui<*>>(TypeQualifier(ChatsSheet::class)) { (sheet: ChatsSheet, context: CircuitContext) ->
      with(getAuthedScope()) { SubNavHostUi }
    }
  }
