/*
 * Registers the Koin factories Circuit uses to build the presenter and UI for the rooms grid
 * (RoomsScreen) and for its bottom-sheet form (RoomsSheet). Each factory is keyed by a
 * TypeQualifier of its destination class. Each one destructures its call-time parameters by
 * position, so callers must pass screen, navigator and context for presenters, and screen and
 * context for UIs. Dependencies come from getAuthedScope(), so these factories can only be
 * resolved while that scope exists.
 */
package fm.here.ui.features.lobby.rooms

import com.slack.circuit.runtime.CircuitContext
import com.slack.circuit.runtime.Navigator
import com.slack.circuit.runtime.presenter.Presenter
import com.slack.circuit.runtime.ui.Ui
import fm.here.base.koin.getAuthedScope
import fm.here.core.analytics.Analytics
import fm.here.core.data.immutableSetOf
import fm.here.core.deeplink.Deeplinks
import fm.here.core.features.friends.FriendsRepository
import fm.here.core.features.lobby.LobbyRepository
import fm.here.core.features.profile.UserProfileRepository
import fm.here.core.features.room.RoomPresenceRepository
import fm.here.core.features.room.RoomRepository
import fm.here.ui.features.createroom.FinalizeNewRoomScreen
import fm.here.ui.features.createroom.PickFriendsScreen
import fm.here.ui.features.templatepicker.TemplatePickerScreen
import fm.here.uicore.navigation.SubNavHostPresenter
import fm.here.uicore.navigation.SubNavHostUi
import org.koin.core.qualifier.TypeQualifier
import org.koin.dsl.module

val RoomsModule = module {
  // Dependencies are resolved from the authenticated scope.
  factory<Presenter<*>>(TypeQualifier(RoomsScreen::class)) { (screen: RoomsScreen, nav: Navigator, context: CircuitContext) ->
    with(getAuthedScope()) {
      // userId uses a bare get(), so Koin resolves it by the type of RoomsPresenter's userId
      // parameter.
      RoomsPresenter(
        analytics = get<Analytics>(),
        deeplinks = get<Deeplinks>(),
        friendsRepository = get<FriendsRepository>(),
        lobbyRepository = get<LobbyRepository>(),
        navigator = nav,
        roomPresenceRepository = get<RoomPresenceRepository>(),
        roomRepository = get<RoomRepository>(),
        userId = get(),
        userProfileRepository = get<UserProfileRepository>(),
      )
    }
  }
  // Returns the stateless RoomsUi singleton; the screen and context parameters are destructured
  // but not read.
  factory<Ui<*>>(TypeQualifier(RoomsScreen::class)) { (screen: RoomsScreen, context: CircuitContext) ->
    with(getAuthedScope()) { RoomsUi }
  }
  // Bottom-sheet root: a sub-navigation host over the rooms grid and the
  // room-creation screens.
  factory<Presenter<*>>(TypeQualifier(RoomsSheet::class)) { (sheet: RoomsSheet, nav: Navigator, context: CircuitContext) ->
    with(getAuthedScope()) {
      // RoomsScreen() is the sub-host's starting destination, the set names four screen classes,
      // and nav is the outer navigator the sheet was opened with.
      SubNavHostPresenter(
        RoomsScreen(),
        immutableSetOf(
          RoomsScreen::class,
          PickFriendsScreen::class,
          FinalizeNewRoomScreen::class,
          TemplatePickerScreen::class,
        ),
        nav,
      )
    }
  }
  // SubNavHostUi pairs with the SubNavHostPresenter above, so the sheet renders whichever
  // sub-screen that presenter holds.
  factory<Ui<*>>(TypeQualifier(RoomsSheet::class)) { (sheet: RoomsSheet, context: CircuitContext) ->
    with(getAuthedScope()) { SubNavHostUi }
  }
}
