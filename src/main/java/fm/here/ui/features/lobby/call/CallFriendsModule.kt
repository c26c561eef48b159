/*
 * Registers Koin factories through which Circuit gets the presenter and UI for the call-friends
 * screen and for the sheet that hosts it. Each factory takes the screen, navigator and context as
 * parameters and resolves its dependencies inside the authenticated scope. The sheet's presenter
 * is a sub-navigation host that starts at CallFriendsScreen, so the screen factories here supply
 * the content shown inside the sheet.
 */
package fm.here.ui.features.lobby.call

import com.slack.circuit.runtime.CircuitContext
import com.slack.circuit.runtime.Navigator
import com.slack.circuit.runtime.presenter.Presenter
import com.slack.circuit.runtime.ui.Ui
import fm.here.base.koin.getAuthedScope
import fm.here.core.analytics.Analytics
import fm.here.core.data.immutableSetOf
import fm.here.core.features.friends.FriendsRepository
import fm.here.core.features.presence.OnlineStatusRepository
import fm.here.core.features.profile.UserProfileRepository
import fm.here.ui.features.createroom.FinalizeNewRoomScreen
import fm.here.ui.features.roompicker.getRoomPickerPresenter
import fm.here.ui.features.templatepicker.TemplatePickerScreen
import fm.here.uicore.navigation.SubNavHostPresenter
import fm.here.uicore.navigation.SubNavHostUi
import org.koin.core.qualifier.TypeQualifier
import org.koin.dsl.module

// Presenters and UIs are registered as factories qualified by their screen type.
val CallFriendsModule = module {
  factory<Presenter<*>>(TypeQualifier(CallFriendsScreen::class)) {
      (screen: CallFriendsScreen, navigator: Navigator, context: CircuitContext) ->
    with(getAuthedScope()) {
      // The nested room picker presenter is tagged with the room-friends-sheet invite source and
      // reuses the navigator handed to this screen.
      CallFriendsPresenter(
          get<FriendsRepository>(),
          get<OnlineStatusRepository>(),
          getRoomPickerPresenter(Analytics.InviteSource.ROOM_FRIENDS_SHEET, navigator),
          get<UserProfileRepository>(),
      )
    }
  }
  factory<Ui<*>>(TypeQualifier(CallFriendsScreen::class)) {
      (screen: CallFriendsScreen, context: CircuitContext) ->
    with(getAuthedScope()) {
      CallFriendsUi
    }
  }
  factory<Presenter<*>>(TypeQualifier(CallFriendsSheet::class)) {
      (screen: CallFriendsSheet, navigator: Navigator, context: CircuitContext) ->
    with(getAuthedScope()) {
      // Besides the starting screen, the host is given the outer navigator and a set of three
      // screen classes, including the template picker and room finalizing screens.
      SubNavHostPresenter(
          CallFriendsScreen(),
          immutableSetOf(
              CallFriendsScreen::class,
              TemplatePickerScreen::class,
              FinalizeNewRoomScreen::class,
          ),
          navigator,
      )
    }
  }
  factory<Ui<*>>(TypeQualifier(CallFriendsSheet::class)) {
      (screen: CallFriendsSheet, context: CircuitContext) ->
    with(getAuthedScope()) {
      SubNavHostUi
    }
  }
}
