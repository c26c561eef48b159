/*
 * Registers a Koin module that supplies the presenter and the UI for the friend-requests sheet.
 * Each is a factory keyed by a TypeQualifier on FriendRequestsSheet, so a lookup by that screen
 * type finds them. The presenter takes the navigator from the factory parameters and its other
 * dependencies from the authenticated scope, while the UI resolves to the FriendRequestsUi object.
 */
@file:JvmName("FriendRequestModuleKt")

package fm.here.ui.features.friends

import com.slack.circuit.runtime.CircuitContext
import com.slack.circuit.runtime.Navigator
import com.slack.circuit.runtime.presenter.Presenter
import com.slack.circuit.runtime.ui.Ui
import fm.here.base.koin.getAuthedScope
import fm.here.core.analytics.Analytics
import fm.here.core.features.friends.FriendsRepository
import fm.here.core.features.presence.OnlineStatusRepository
import fm.here.core.features.profile.UserProfileRepository
import fm.here.uicore.config.Config
import org.koin.core.module.Module
import org.koin.core.qualifier.TypeQualifier
import org.koin.dsl.module

val FriendRequestModule: Module =
    module {
        // Koin destructures these parameters by position, so callers must pass them in the order
        // screen, navigator, context.
        factory<Presenter<*>>(TypeQualifier(FriendRequestsSheet::class)) { (screen: FriendRequestsSheet, navigator: Navigator, context: CircuitContext) ->
            // Dependencies are resolved from the signed-in user's scope.
            val scope = getAuthedScope()
            FriendRequestsPresenter(
              analytics = scope.get<Analytics>(),
              config = scope.get<Config>(),
              friendsRepository = scope.get<FriendsRepository>(),
              navigator = navigator,
              onlineStatusRepository = scope.get<OnlineStatusRepository>(),
              userProfileRepository = scope.get<UserProfileRepository>(),
            )
        }

        // The scope returned here is discarded, and every resolution yields the same
        // FriendRequestsUi object.
        factory<Ui<*>>(TypeQualifier(FriendRequestsSheet::class)) { (screen: FriendRequestsSheet, context: CircuitContext) ->
            getAuthedScope()
            FriendRequestsUi
        }
    }
