/*
 * Registers the room feature's dependencies in a Koin module. Local call and room state are
 * app-wide singletons. A Json configuration is registered under a type qualifier so that it stays
 * separate from any unqualified Json. Firebase- and Retrofit-backed room services are created
 * within the authenticated scope, and most of them get the IO dispatcher. The data channel service
 * is created within the in-room scope and receives that qualified Json.
 */
package fm.here.api.features.room.koin

import fm.here.api.features.room.service.DataChannelService
import fm.here.api.features.room.service.FirebaseRoomService
import fm.here.api.features.room.service.LocalCallService
import fm.here.api.features.room.service.LocalCallServiceImpl
import fm.here.api.features.room.service.LocalRoomsService
import fm.here.api.features.room.service.LocalRoomsServiceImpl
import fm.here.api.features.room.service.RetrofitRoomFunctionsService
import fm.here.api.features.room.service.RetrofitRoomService
import fm.here.api.features.room.service.RetrofitRoomSoundsService
import fm.here.api.features.room.service.RoomDecorService
import fm.here.api.features.room.service.RoomFeedItemService
import fm.here.api.features.room.service.RoomMemberService
import fm.here.api.features.room.service.RoomPresenceService
import fm.here.api.features.room.service.RoomService
import fm.here.api.features.room.service.RoomWaitlistService
import fm.here.api.features.room.service.SessionLogService
import fm.here.api.koin.NAMED_FUNCTIONS
import fm.here.base.koin.authedScope
import fm.here.base.koin.inroomScope
import kotlinx.coroutines.Dispatchers
import kotlinx.serialization.json.Json
import org.koin.core.qualifier.TypeQualifier
import org.koin.dsl.module
import retrofit2.Retrofit

val ApiRoomModule = module {

    // A single definition keeps one instance for the whole Koin container, independent of the
    // authed and in-room scopes below.
    single<LocalCallService> { LocalCallServiceImpl(get()) }
    single<LocalRoomsService> { LocalRoomsServiceImpl(get()) }

    // Json instance reserved for data channel messages
    single<Json>(qualifier = TypeQualifier(DataChannelService::class)) {
        // ignoreUnknownKeys lets messages with extra fields still decode, isLenient accepts
        // relaxed JSON syntax, and encodeDefaults writes properties even when they equal their
        // defaults.
        Json {
            ignoreUnknownKeys = true
            isLenient = true
            encodeDefaults = true
        }
    }

    // Scoped definitions yield one instance per scope instance, so these services are resolved
    // from within this scope.
    authedScope {
        scoped { FirebaseRoomService(get(), Dispatchers.IO) }
        // Retrofit.create builds the interface implementation from the unqualified Retrofit
        // instance.
        scoped { get<Retrofit>().create(RetrofitRoomService::class.java) }
        scoped { get<Retrofit>().create(RetrofitRoomSoundsService::class.java) }
        scoped { RoomDecorService(get()) }
        // This one uses the Retrofit registered under NAMED_FUNCTIONS, not the default one.
        scoped { get<Retrofit>(qualifier = NAMED_FUNCTIONS).create(RetrofitRoomFunctionsService::class.java) }
        scoped {
            // All five dependencies are resolved from the graph; firebaseRoomService is the scoped
            // instance declared above.
            RoomService(
                firebaseRoomService = get(),
                firebaseStorageService = get(),
                retrofitRoomFunctionsService = get(),
                retrofitRoomService = get(),
                retrofitRoomSoundsService = get()
            )
        }
        scoped { RoomFeedItemService(get(), Dispatchers.IO, get()) }
        scoped {
            RoomMemberService(
                firestore = get(),
                ioDispatcher = Dispatchers.IO,
                retrofitRoomService = get()
            )
        }
        scoped { RoomPresenceService(get(), Dispatchers.IO, get()) }
        scoped { RoomWaitlistService(get(), Dispatchers.IO) }
        scoped { SessionLogService(get(), Dispatchers.IO) }
    }

    inroomScope {
        scoped {
            // The qualifier must match the Json definition above, or Koin resolves a different
            // Json or fails.
            DataChannelService(
                dataChannelClient = get(),
                json = get(qualifier = TypeQualifier(DataChannelService::class)),
                ioDispatcher = Dispatchers.IO,
            )
        }
    }

}
