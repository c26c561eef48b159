/*
 * Registers lobby dependencies in the Koin authed scope, so each scope instance owns its own
 * LobbyService and Retrofit lobby client.
 */
package fm.here.api.features.lobby.koin

import fm.here.api.features.lobby.service.LobbyService
import fm.here.api.features.lobby.service.RetrofitLobbyService
import fm.here.base.koin.authedScope
import kotlinx.coroutines.Dispatchers
import org.koin.dsl.module
import retrofit2.Retrofit

val ApiLobbyModule = module {
    authedScope {
        scoped {
            // Both get() calls resolve from this scope, and the IO dispatcher is passed
            // explicitly.
            LobbyService(
                get(), Dispatchers.IO, get()
            )
        }
        scoped {
            get<Retrofit>().create(RetrofitLobbyService::class.java)
        }
    }
}
