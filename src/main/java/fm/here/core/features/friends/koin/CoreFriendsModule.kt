/*
 * Koin module that registers FriendsRepository inside authedScope and resolves its six
 * dependencies through get at creation.
 */
package fm.here.core.features.friends.koin

import fm.here.api.features.friends.service.FriendsService
import fm.here.api.sockets.SocketService
import fm.here.base.data.UserId
import fm.here.base.koin.authedScope
import fm.here.core.connectivity.ConnectivityManager
import fm.here.core.features.friends.FriendsRepository
import fm.here.core.features.presence.OnlineStatusRepository
import kotlinx.coroutines.CoroutineScope
import org.koin.dsl.module

val CoreFriendsModule = module {
    authedScope {
        // scoped yields one repository per authedScope instance, shared by every lookup within
        // that scope.
        scoped {
            // Arguments are positional, so their order must match the FriendsRepository
            // constructor.
            FriendsRepository(
                get<ConnectivityManager>(),
                get<CoroutineScope>(),
                get<FriendsService>(),
                get<OnlineStatusRepository>(),
                get<SocketService>(),
                get<UserId>()
            )
        }
    }
}
