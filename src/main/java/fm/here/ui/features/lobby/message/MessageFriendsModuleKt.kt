/*
 * Registers Koin factories that build Circuit presenters and UIs, each keyed by a TypeQualifier on
 * the screen or sheet class. The sheet's presenter is a sub-navigation host that starts at
 * MessageFriendsScreen and permits only that screen and CreateGroupScreen. Inside the sheet, the
 * screen's own factories then supply the friend-picking presenter and UI.
 */
@file:JvmName("MessageFriendsModuleKt")

package fm.here.ui.features.lobby.message

import com.slack.circuit.runtime.CircuitContext
import com.slack.circuit.runtime.Navigator
import com.slack.circuit.runtime.presenter.Presenter
import com.slack.circuit.runtime.ui.Ui
import fm.here.base.koin.getAuthedScope
import fm.here.core.data.immutableSetOf
import fm.here.core.features.friends.FriendsRepository
import fm.here.core.features.presence.OnlineStatusRepository
import fm.here.core.features.profile.UserProfileRepository
import fm.here.ui.features.chatpicker.getChatPickerPresenter
import fm.here.ui.features.groups.CreateGroupScreen
import fm.here.uicore.navigation.SubNavHostPresenter
import fm.here.uicore.navigation.SubNavHostUi
import org.koin.core.qualifier.TypeQualifier
import org.koin.dsl.module

val MessageFriendsModule = module {
  // Destructures the screen, navigator and context passed in at lookup. All of the presenter's
  // dependencies are resolved from the authed scope.
  factory<Presenter<*>>(TypeQualifier(MessageFriendsScreen::class)) { (screen: MessageFriendsScreen, navigator: Navigator, context: CircuitContext) ->
    val scope = getAuthedScope()
    MessageFriendsPresenter(
      scope.getChatPickerPresenter(navigator),
      scope.get<FriendsRepository>(),
      scope.get<OnlineStatusRepository>(),
      scope.get<UserProfileRepository>(),
    )
  }

  factory<Ui<*>>(TypeQualifier(MessageFriendsScreen::class)) { (screen: MessageFriendsScreen, context: CircuitContext) ->
    // The authed scope is resolved even though the UI does not use it.
    getAuthedScope()
    MessageFriendsUi
  }

  factory<Presenter<*>>(TypeQualifier(MessageFriendsSheet::class)) { (sheet: MessageFriendsSheet, navigator: Navigator, context: CircuitContext) ->
    getAuthedScope()
    SubNavHostPresenter(
      initialScreen = MessageFriendsScreen(),
      allowedScreens = immutableSetOf(
        MessageFriendsScreen::class,
        CreateGroupScreen::class,
      ),
      navigator = navigator,
    )
  }

  // Pairs with the SubNavHostPresenter factory above under the same MessageFriendsSheet qualifier.
  factory<Ui<*>>(TypeQualifier(MessageFriendsSheet::class)) { (sheet: MessageFriendsSheet, context: CircuitContext) ->
    getAuthedScope()
    SubNavHostUi
  }
}
