/*
 * Koin wiring for SocketService: one shared Json configured for socket payloads, plus, inside
 * authedScope, an OkHttpClient and a SocketService per scope. The scoped client is derived from
 * the app's base OkHttpClient, and both the Json and the client are looked up by the
 * named<SocketService>() qualifier so other bindings of those types are not picked up. When the
 * scope closes, its SocketService instance is closed too.
 */
package fm.here.api.sockets

import fm.here.api.config.Config
import fm.here.api.features.auth.AuthTokenProvider
import fm.here.base.data.BuildConfig
import fm.here.base.koin.authedScope
import fm.here.base.presence.PresenceTracker
import kotlin.time.Duration.Companion.minutes
import kotlin.time.toJavaDuration
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.serialization.json.Json
import okhttp3.OkHttpClient
import org.koin.core.qualifier.named
import org.koin.dsl.module
import org.koin.dsl.onClose

val ApiSocketModule = module {

    // Json instance reserved for the socket service
    single(named<SocketService>()) {
        Json {
            // Lets payloads carry fields the models don't declare, without failing decoding.
            ignoreUnknownKeys = true
            isLenient = true

            encodeDefaults = true
        }
    }

    authedScope {
        scoped<OkHttpClient>(named<SocketService>()) {
            // newBuilder keeps the base client's connection pool and interceptors and changes only
            // the read timeout, set here to one minute.
            get<OkHttpClient>()
                .newBuilder()
                .readTimeout(1.minutes.toJavaDuration())
                .build()
        }

        scoped {
            // The onClose hook closes this instance when its scope is released, so a later scope
            // builds a fresh service.
            SocketService(
                authTokenProvider = get(),
                buildConfig = get(),
                config = get(),
                coroutineScope = get(),
                ioDispatcher = Dispatchers.IO,
                json = get<Json>(named<SocketService>()),
                okHttpClient = get<OkHttpClient>(named<SocketService>()),
                presenceTracker = get()
            )
        }.onClose { it?.close() }
    }
}
