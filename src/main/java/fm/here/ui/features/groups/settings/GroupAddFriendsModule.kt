/*
 * Registers the Koin bindings that build the presenter and the UI for the add-friends sheet, both
 * qualified by the sheet's type so a lookup by screen class finds this pair. The presenter factory
 * receives the screen, navigator and context as parameters, resolves every repository and
 * analytics from the authenticated scope, and takes the group id from the screen.
 */
package fm.here.ui.features.groups.settings

import com.slack.circuit.runtime.CircuitContext
import com.slack.circuit.runtime.Navigator
import com.slack.circuit.runtime.presenter.Presenter
import com.slack.circuit.runtime.ui.Ui
import fm.here.base.koin.getAuthedScope
import fm.here.core.analytics.Analytics
import fm.here.core.features.chat.ChatRepository
import fm.here.core.features.friends.FriendsRepository
import fm.here.core.features.groups.GroupsRepository
import fm.here.core.features.presence.OnlineStatusRepository
import fm.here.core.features.profile.UserProfileRepository
import org.koin.core.qualifier.TypeQualifier
import org.koin.dsl.module

val GroupAddFriendsModule = module {
    // Presenter and Ui factories are keyed by the screen type.
    factory<Presenter<*>>(TypeQualifier(GroupAddFriendsSheet::class)) { (screen: GroupAddFriendsSheet, navigator: Navigator, context: CircuitContext) ->
        val authedScope = getAuthedScope()
        // The group id is read from the screen, so each presenter works on the group its sheet was
        // opened for.
        GroupAddFriendsPresenter(
            analytics = authedScope.get<Analytics>(),
            chatRepository = authedScope.get<ChatRepository>(),
            friendsRepository = authedScope.get<FriendsRepository>(),
            groupId = screen.groupId,
            groupsRepository = authedScope.get<GroupsRepository>(),
            navigator = navigator,
            onlineStatusRepository = authedScope.get<OnlineStatusRepository>(),
            userProfileRepository = authedScope.get<UserProfileRepository>(),
        )
    }
    factory<Ui<*>>(TypeQualifier(GroupAddFriendsSheet::class)) { (screen: GroupAddFriendsSheet, context: CircuitContext) ->
        val authedScope = getAuthedScope()
        // Hands back the same stateless object on every call; it takes all its data from the state
        // the presenter produces.
        GroupAddFriendsUi
    }
}
