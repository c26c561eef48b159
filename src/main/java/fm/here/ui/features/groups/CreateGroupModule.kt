/*
 * Registers two Koin factories that Circuit looks up by the CreateGroupScreen type qualifier: one
 * builds a CreateGroupPresenter, the other returns the CreateGroupUi object. The presenter factory
 * takes the screen and navigator from the factory parameters and resolves analytics, config and
 * the friends, groups, presence, profile and vibes repositories inside the scope returned by
 * getAuthedScope. The UI factory also runs inside that scope but resolves nothing from it.
 */
package fm.here.ui.features.groups

import com.slack.circuit.runtime.CircuitContext
import com.slack.circuit.runtime.Navigator
import com.slack.circuit.runtime.presenter.Presenter
import com.slack.circuit.runtime.ui.Ui

import fm.here.base.koin.authedScope
import fm.here.base.koin.getAuthedScope
import fm.here.core.analytics.Analytics
import fm.here.core.features.friends.FriendsRepository
import fm.here.core.features.groups.GroupsRepository
import fm.here.core.features.presence.OnlineStatusRepository
import fm.here.core.features.profile.UserProfileRepository
import fm.here.core.features.vibes.VibesRepository
import fm.here.uicore.config.Config

import org.koin.core.qualifier.TypeQualifier
import org.koin.dsl.module

internal val CreateGroupModule = module {
  // Circuit passes the screen, navigator and context as factory parameters
  factory<Presenter<*>>(qualifier = TypeQualifier(CreateGroupScreen::class)) { (screen: CreateGroupScreen, navigator: Navigator, context: CircuitContext) ->
    with(getAuthedScope()) {
      CreateGroupPresenter(
        analytics = get<Analytics>(),
        config = get<Config>(),
        friendsRepository = get<FriendsRepository>(),
        groupsRepository = get<GroupsRepository>(),
        navigator = navigator,
        onlineStatusRepository = get<OnlineStatusRepository>(),
        screen = screen,
        userProfileRepository = get<UserProfileRepository>(),
        vibesRepository = get<VibesRepository>(),
      )
    }
  }
  factory<Ui<*>>(qualifier = TypeQualifier(CreateGroupScreen::class)) { (screen: CreateGroupScreen, context: CircuitContext) ->
    with(getAuthedScope()) {
      // CreateGroupUi is an object, so this factory hands back the same instance for every
      // CreateGroupScreen.
      CreateGroupUi
    }
  }
}
