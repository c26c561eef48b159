/*
 * Registers Koin factories that build the presenter and the UI for a GroupMembersScreen, each
 * qualified by the screen's type. The presenter gets its group id from the screen and its
 * navigator from the caller. It pulls analytics, the repositories and the current user id from the
 * authed scope.
 */
package fm.here.ui.features.groups.settings

import com.slack.circuit.runtime.CircuitContext
import com.slack.circuit.runtime.Navigator
import com.slack.circuit.runtime.presenter.Presenter
import com.slack.circuit.runtime.ui.Ui
import fm.here.base.data.UserId
import fm.here.base.koin.authedScope
import fm.here.base.koin.getAuthedScope
import fm.here.core.analytics.Analytics
import fm.here.core.features.chat.ChatRepository
import fm.here.core.features.friends.FriendsRepository
import fm.here.core.features.groups.GroupsRepository
import fm.here.core.features.profile.UserProfileRepository
import org.koin.core.qualifier.TypeQualifier
import org.koin.dsl.module

val GroupMembersModule = module {
  // Presenter and UI are both keyed by the screen type
  factory<Presenter<*>>(TypeQualifier(GroupMembersScreen::class)) {
    (screen: GroupMembersScreen, navigator: Navigator, context: CircuitContext) ->
    with(getAuthedScope()) {
      GroupMembersPresenter(
        analytics = get<Analytics>(),
        chatRepository = get<ChatRepository>(),
        friendsRepository = get<FriendsRepository>(),
        groupId = screen.groupId,
        groupsRepository = get<GroupsRepository>(),
        navigator = navigator,
        userId = get<UserId>(),
        userProfileRepository = get<UserProfileRepository>(),
      )
    }
  }
  factory<Ui<*>>(TypeQualifier(GroupMembersScreen::class)) {
    (screen: GroupMembersScreen, context: CircuitContext) ->
    getAuthedScope()
    // The UI factory returns the GroupMembersUi object itself, so every lookup gets the same
    // instance.
    GroupMembersUi
  }
}
