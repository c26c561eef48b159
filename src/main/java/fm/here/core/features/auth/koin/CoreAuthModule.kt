/*
 * Registers Koin singletons for the auth and social managers, each resolving its service and
 * coroutine scope from the container. The chats manager gets GIF search by delegating to the local
 * rooms service, and the account manager is told whether the API host is usable.
 */
package fm.here.core.features.auth.koin

import fm.here.api.features.room.service.LocalRoomsService
import fm.here.base.data.UserId
import fm.here.base.koin.authedScope
import fm.here.core.config.EnvironmentConfig
import fm.here.core.features.auth.AuthManager
import fm.here.core.features.auth.RevivedAccountManager
import fm.here.core.features.auth.RevivedProfileManager
import fm.here.core.features.social.RevivedChatsManager
import fm.here.core.features.social.RevivedFriendsManager
import fm.here.core.features.social.RevivedShareManager

import java.net.URI
import java.util.Locale

import kotlinx.coroutines.Dispatchers
import org.koin.dsl.module

val CoreAuthModule = module {
    single {
        RevivedProfileManager(
            service = get(),
            scope = get()
        )
    }
    single {
        RevivedFriendsManager(
            service = get(),
            scope = get()
        )
    }
    single {
        RevivedShareManager(
            service = get(),
            scope = get()
        )
    }
    single {
        // Resolved once when the singleton is built, so every GIF search goes through this same
        // rooms instance.
        val rooms = get<LocalRoomsService>()
        RevivedChatsManager(
            service = get(),
            scope = get(),
            gifSearch = { query, sticker, offset -> rooms.gifs(query, sticker, offset) }
        )
    }
    single {
        val host = (URI(get<EnvironmentConfig>().api.baseUrl.stringValue).host ?: "").lowercase(Locale.ROOT)
        RevivedAccountManager(
            service = get(),
            scope = get(),
            // true only when the API host is set and is not an ".invalid" placeholder
            isConfigured = host.isNotBlank() && host != "invalid" && !host.endsWith(".invalid")
        )
    }
    single {
        // Main.immediate runs work at once when already on the main thread instead of
        // re-dispatching it.
        AuthManager(
            authService = get(),
            buildConfig = get(),
            connectivityManager = get(),
            coroutineScope = get(),
            environmentConfig = get(),
            immediateDispatcher = Dispatchers.Main.immediate
        )
    }

    authedScope {
        scoped { get<UserId>() }
    }
}
