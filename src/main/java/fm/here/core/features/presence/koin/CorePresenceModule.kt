/*
 * Registers the presence objects in the authed scope, with one OnlineStatusRepository per scope
 * that get() passes to the manager.
 */
package fm.here.core.features.presence.koin

import fm.here.base.koin.authedScope
import fm.here.core.features.presence.OnlineStatusManager
import fm.here.core.features.presence.OnlineStatusRepository
import org.koin.dsl.module

val CorePresenceModule = module {
    authedScope {
        // createdAtStart builds the manager as soon as the scope opens, not on first lookup.
        scoped(createdAtStart = true) {
            OnlineStatusManager(
                connectivityManager = get(),
                coroutineScope = get(),
                friendsRepository = get(),
                onlineStatusRepository = get(),
                presenceService = get(),
                socketService = get(),
                userId = get()
            )
        }

        scoped { OnlineStatusRepository() }
    }
}
