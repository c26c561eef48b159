/*
 * Registers, within the authed scope, a Giphy-only Retrofit stack. A lenient Json and an
 * interceptor holding the configured API key and user id feed a derived OkHttpClient. That client
 * backs a Retrofit whose generated interface is wrapped by GiphyService.
 */
package fm.here.api.features.giphy.koin

import fm.here.api.config.Config
import fm.here.api.features.giphy.service.GiphyInterceptor
import fm.here.api.features.giphy.service.GiphyRetrofitService
import fm.here.api.features.giphy.service.GiphyService
import fm.here.base.data.UserId
import fm.here.base.koin.authedScope
import kotlinx.serialization.json.Json
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import org.koin.core.qualifier.named
import org.koin.dsl.module
import retrofit2.Retrofit
import retrofit2.converter.kotlinx.serialization.asConverterFactory

/**
 * Provides networking components for [GiphyService] and [GiphyRetrofitService] inside the authed scope.
 * Shared types (Json, OkHttpClient, Retrofit) are qualified by [GiphyService].
 */
val GiphyModule = module {
    authedScope {
        // ignoreUnknownKeys lets responses carry fields the models lack without failing decoding.
        scoped(named<GiphyService>()) { Json { isLenient = true; encodeDefaults = true; ignoreUnknownKeys = true } }
        scoped { GiphyInterceptor(get<Config>().giphyApiKey, get<UserId>()) }
        scoped(named<GiphyService>()) {
            // The unqualified get takes the base OkHttpClient; newBuilder derives a copy sharing
            // its settings, so the interceptor is added only to this copy.
            get<OkHttpClient>()
                .newBuilder()
                .addInterceptor(get<GiphyInterceptor>())
                .build()
        }
        scoped(named<GiphyService>()) {
            Retrofit.Builder()
                .client(get<OkHttpClient>(named<GiphyService>()))
                .baseUrl(get<Config>().giphyBaseUrl.stringValue)
                .addConverterFactory(
                    get<Json>(named<GiphyService>()).asConverterFactory("application/json".toMediaType()))
                .build()
        }
        // Must use the qualified Retrofit; an unqualified get would resolve a different binding.
        scoped<GiphyRetrofitService> { get<Retrofit>(named<GiphyService>()).create(GiphyRetrofitService::class.java) }
        // get() is inferred as GiphyRetrofitService, the binding just above.
        scoped { GiphyService(get()) }
    }
}
