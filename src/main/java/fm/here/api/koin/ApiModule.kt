/*
 * Builds the Koin graph for the HTTP layer: it pulls in every feature module, then defines
 * app-wide OkHttp clients, a JSON codec and Retrofit instances, plus signed-in variants inside the
 * authed scope. Each client and Retrofit is derived from an earlier one with newBuilder, so
 * settings carry down a chain: base client, then timeouts, then auth interceptor, then gzip.
 * Inside the authed scope, lookups of the same type and qualifier resolve to the scoped
 * definitions first, which is why some steps reach back to the root scope explicitly.
 */
package fm.here.api.koin

import fm.here.api.config.Config
import fm.here.api.features.FirebaseStorageService
import fm.here.api.features.auth.koin.ApiAuthModule
import fm.here.api.features.board.ApiBoardModule
import fm.here.api.features.chat.koin.ApiChatModule
import fm.here.api.features.contacts.koin.ApiContactsModule
import fm.here.api.features.discord.koin.DiscordModule
import fm.here.api.features.emojis.koin.ApiEmojiModule
import fm.here.api.features.friends.koin.ApiFriendsModule
import fm.here.api.features.gallery.koin.ApiGalleryModule
import fm.here.api.features.giphy.koin.GiphyModule
import fm.here.api.features.groups.koin.ApiGroupsModule
import fm.here.api.features.lobby.koin.ApiLobbyModule
import fm.here.api.features.presence.koin.ApiPresenceModule
import fm.here.api.features.profile.koin.ApiUserProfileModule
import fm.here.api.features.room.koin.ApiRoomModule
import fm.here.api.features.social.koin.ApiSocialModule
import fm.here.api.features.templates.koin.ApiTemplatesModule
import fm.here.api.features.vibes.koin.ApiVibesModule
import fm.here.api.features.youtube.koin.YouTubeSearchModule
import fm.here.api.http.AuthTokenInterceptor
import fm.here.api.http.GzipRequestInterceptor
import fm.here.api.http.LocalAuthenticatedTransport
import fm.here.api.http.UserAgentInterceptor
import fm.here.api.sockets.ApiSocketModule
import fm.here.base.koin.authedScope
import fm.here.base.koin.BaseModule
import fm.here.base.koin.getRootScope

import kotlin.time.toJavaDuration

import kotlinx.coroutines.Dispatchers
import kotlinx.serialization.json.Json

import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient

import org.koin.core.qualifier.named
import org.koin.dsl.module

import retrofit2.Retrofit
import retrofit2.converter.kotlinx.serialization.asConverterFactory

val NAMED_FUNCTIONS = named("functions")
val NAMED_GZIP = named("gzip")

val ApiModule = module {
    includes(
        ApiAuthModule,
        ApiBoardModule,
        ApiChatModule,
        ApiContactsModule,
        ApiEmojiModule,
        ApiFriendsModule,
        ApiGalleryModule,
        ApiGroupsModule,
        ApiLobbyModule,
        ApiPresenceModule,
        ApiRoomModule,
        ApiSocialModule,
        ApiSocketModule,
        ApiTemplatesModule,
        ApiUserProfileModule,
        ApiVibesModule,
        BaseModule,
        DiscordModule,
        GiphyModule,
        YouTubeSearchModule
    )

    single {
        FirebaseStorageService(
            get(),
            get<Config>().imageSizes,
            Dispatchers.IO,
            get()
        )
    }

    // Copies the base client with the configured timeouts; newBuilder keeps sharing the base
    // client's connection pool and dispatcher.
    single(named<Retrofit>()) {
        val config: Config = get()

        val root = get<OkHttpClient>().newBuilder()

        root.connectTimeout(
            config.connectTimeout.toJavaDuration()
        ).readTimeout(
            config.readTimeout.toJavaDuration()
        ).build()
    }

    // Shares the qualifier with the client above without clashing, because Koin keys definitions
    // by type plus qualifier. Unknown response fields are skipped, non-strict JSON is accepted,
    // and properties still at their default values are written into requests.
    single(named<Retrofit>()) {
        Json {
            ignoreUnknownKeys = true
            isLenient = true
            encodeDefaults = true
        }
    }

    single {
        retrofit2.Retrofit.Builder()
            .client(get<OkHttpClient>(named<Retrofit>()))
            .baseUrl(get<Config>().baseUrl.stringValue)
            .addConverterFactory(
                get<Json>(named<Retrofit>()).asConverterFactory(
                    "application/json".toMediaType()
                )
            )
            .build()
    }

    // Keeps the main client and JSON converter and swaps only the base URL.
    single(NAMED_FUNCTIONS) {
        get<Retrofit>().newBuilder()
            .baseUrl(get<Config>().baseFunctionsUrl.stringValue)
            .build()
    }

    single {
        LocalAuthenticatedTransport(get(), get(), get(), get(named<Retrofit>()), get())
    }

    authedScope {
        scoped {
            AuthTokenInterceptor(get())
        }

        // Reads the root-scope client explicitly, because a plain get here would resolve to this
        // scoped definition itself.
        scoped(named<Retrofit>()) {
            val builder = getRootScope().get<OkHttpClient>(named<Retrofit>()).newBuilder()
            val authInterceptor = get<AuthTokenInterceptor>()
            val interceptors = builder.networkInterceptors()
            // Insert right after the last UserAgentInterceptor, or first if there is none
            interceptors.add(interceptors.indexOfLast { it is UserAgentInterceptor } + 1, authInterceptor)
            builder.build()
        }

        scoped(NAMED_GZIP) {
            // Resolves to the authed client above, so gzip requests also carry the auth token.
            get<OkHttpClient>(named<Retrofit>()).newBuilder()
                .addInterceptor(GzipRequestInterceptor())
                .build()
        }

        // Starts from the root Retrofit to keep its base URL and converter, changing only the
        // client to the authed one.
        scoped {
            getRootScope().get<Retrofit>().newBuilder()
                .client(get<OkHttpClient>(named<Retrofit>()))
                .build()
        }

        scoped(NAMED_GZIP) {
            // Here get<Retrofit>() is the authed scoped instance, so only the client is swapped to
            // the gzip one.
            get<Retrofit>().newBuilder()
                .client(get<OkHttpClient>(NAMED_GZIP))
                .build()
        }
    }
}
