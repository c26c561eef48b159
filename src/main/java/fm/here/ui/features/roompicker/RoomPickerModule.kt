/*
 * Registers a Koin factory that builds a new RoomPickerPresenter per request, with analytics and
 * repositories from the container and the invite source and navigator supplied by the caller
 * through getRoomPickerPresenter.
 */
package fm.here.ui.features.roompicker

import com.slack.circuit.runtime.Navigator
import fm.here.base.koin.authedScope
import fm.here.core.analytics.Analytics
import fm.here.core.features.chat.ChatRepository
import fm.here.core.features.lobby.LobbyRepository
import fm.here.core.features.room.RoomMemberRepository
import fm.here.core.features.room.RoomPresenceRepository
import org.koin.core.parameter.parametersOf
import org.koin.core.scope.Scope
import org.koin.dsl.module

val RoomPickerModule = module {
    authedScope {
        // Parameters are destructured by position, so callers must pass the invite source first
        // and the navigator second.
        factory { (inviteSource: Analytics.InviteSource, navigator: Navigator) ->
            RoomPickerPresenter(
                analytics = get<Analytics>(),
                inviteSource = inviteSource,
                chatRepository = get<ChatRepository>(),
                lobbyRepository = get<LobbyRepository>(),
                navigator = navigator,
                roomMemberRepository = get<RoomMemberRepository>(),
                roomPresenceRepository = get<RoomPresenceRepository>(),
            )
        }
    }
}

/**
 * Passes the values in the order the factory above destructures them.
 */
fun Scope.getRoomPickerPresenter(
    inviteSource: Analytics.InviteSource,
    navigator: Navigator,
): RoomPickerPresenter = get { parametersOf(inviteSource, navigator) }
