/*
 * Registers lobby dependencies with Koin. Invitation settings come from the environment config,
 * and the rooms manager reuses that invitations single along with the account manager's state. The
 * lobby repository is scoped rather than single, and it also needs a UserId.
 */
package fm.here.core.features.lobby.koin

import fm.here.base.data.UserId
import fm.here.base.koin.authedScope
import fm.here.core.config.EnvironmentConfig
import fm.here.core.features.auth.RevivedAccountManager
import fm.here.core.features.lobby.LobbyRepository
import fm.here.core.features.lobby.RevivedInvitations
import fm.here.core.features.lobby.RevivedRoomsManager
import org.koin.core.module.Module
import org.koin.dsl.module

/**
 * With createdAtStart false, these singles are not built eagerly when Koin starts.
 */
public val CoreLobbyModule: Module = module(createdAtStart = false) {
    single {
        val envConfig: EnvironmentConfig = get()
        RevivedInvitations(
            websiteOrigin = envConfig.ui.websiteUrl.stringValue,
            aliasHosts = envConfig.deeplinkHostNames
        )
    }
    single {
        RevivedRoomsManager(
            service = get(),
            accounts = get<RevivedAccountManager>().state,
            scope = get(),
            invitations = get()
        )
    }
    // Resolving this repository also resolves UserId, so it fails wherever no UserId can be
    // supplied.
    authedScope {
        scoped {
            LobbyRepository(
                coroutineScope = get(),
                environmentConfig = get(),
                lobbyService = get(),
                roomPresenceService = get(),
                roomRepository = get(),
                socketService = get(),
                userId = get<UserId>().token
            )
        }
    }
}
