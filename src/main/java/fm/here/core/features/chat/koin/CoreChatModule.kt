/*
 * Declares the chat-related Koin definitions inside authedScope, building the repository, manager
 * and database from the user id, coroutine scope, clock and services resolved from that scope.
 */
package fm.here.core.features.chat.koin

import android.content.Context
import fm.here.api.features.chat.service.ChatService
import fm.here.api.features.friends.service.FriendsService
import fm.here.api.features.groups.service.GroupsService
import fm.here.api.sockets.SocketService
import fm.here.base.data.UserId
import fm.here.base.koin.authedScope
import fm.here.core.features.chat.ChatManager
import fm.here.core.features.chat.ChatRepository
import fm.here.core.features.chat.ChatsDatabase
import fm.here.core.features.presence.OnlineStatusRepository
import kotlinx.coroutines.CoroutineScope
import kotlinx.datetime.Clock
import org.koin.core.module.Module
import org.koin.dsl.module

val CoreChatModule: Module = module {
    authedScope {
        scoped {
            // Koin builds scoped definitions lazily on first get, so the ChatsDatabase declared
            // further down is already available here; the order of declarations does not matter.
            ChatRepository(
                chatService = get<ChatService>(),
                context = get<Context>(),
                coroutineScope = get<CoroutineScope>(),
                database = get<ChatsDatabase>(),
                friendsService = get<FriendsService>(),
                groupsService = get<GroupsService>(),
                onlineStatusRepository = get<OnlineStatusRepository>(),
                socketService = get<SocketService>(),
                userId = get<UserId>(),
            )
        }

        scoped {
            // The untyped get() takes its type from the parameter, so it resolves the scoped
            // ChatRepository above and shares that one instance with other consumers in the scope.
            ChatManager(
                chatRepository = get(),
                coroutineScope = get<CoroutineScope>(),
                userId = get<UserId>(),
            )
        }

        scoped {
            // Being scoped, one database instance per scope backs every ChatRepository lookup in
            // it.
            ChatsDatabase(
                clock = get<Clock>(),
                userId = get<UserId>(),
            )
        }
    }
}
