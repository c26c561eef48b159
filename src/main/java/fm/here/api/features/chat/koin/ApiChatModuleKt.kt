/*
 * Registers the chat API objects with Koin inside the authed scope: a Retrofit chat interface, and
 * a ChatService built on it, storage and sockets.
 */
package fm.here.api.features.chat.koin

import fm.here.api.features.FirebaseStorageService
import fm.here.api.features.chat.service.ChatService
import fm.here.api.features.chat.service.RetrofitChatService
import fm.here.api.sockets.SocketService
import fm.here.base.koin.authedScope
import org.koin.dsl.module
import retrofit2.Retrofit

val ApiChatModule = module {
    authedScope {
        // The get calls run only when ChatService is requested, so declaring RetrofitChatService
        // below this line works.
        scoped { ChatService(get<FirebaseStorageService>(), get<RetrofitChatService>(), get<SocketService>()) }
        scoped { get<Retrofit>().create(RetrofitChatService::class.java) }
    }
}
