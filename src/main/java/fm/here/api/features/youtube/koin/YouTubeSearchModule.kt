/*
 * Wires the YouTube search client into Koin: a Json and a Retrofit instance registered under the
 * YouTubeSearchService type qualifier, the Retrofit-generated service interface, and
 * YouTubeSearchService itself built from the config API key.
 */
package fm.here.api.features.youtube.koin

import fm.here.api.config.Config
import fm.here.api.features.youtube.service.YouTubeSearchRetrofitService
import fm.here.api.features.youtube.service.YouTubeSearchService
import kotlinx.serialization.json.Json
import okhttp3.MediaType.Companion.toMediaType
import org.koin.core.qualifier.TypeQualifier
import org.koin.dsl.module
import retrofit2.Retrofit
import retrofit2.converter.kotlinx.serialization.asConverterFactory

val YouTubeSearchModule = module {
    single(TypeQualifier(YouTubeSearchService::class)) {
        Retrofit.Builder()
            .baseUrl(get<Config>().youTubeSearchBaseUrl.stringValue)
            .addConverterFactory(
                get<Json>(TypeQualifier(YouTubeSearchService::class))
                    .asConverterFactory("application/json".toMediaType())
            )
            .build()
    }
    // Unknown response keys are skipped instead of failing decoding, and lenient parsing accepts
    // loosely formatted JSON.
    single(TypeQualifier(YouTubeSearchService::class)) {
        Json {
            ignoreUnknownKeys = true
            isLenient = true
        }
    }

    // Left unqualified so the bare get() below resolves to it.
    single { get<Retrofit>(TypeQualifier(YouTubeSearchService::class)).create(YouTubeSearchRetrofitService::class.java) }
    single { YouTubeSearchService(get<Config>().youTubeApiKey, get()) }
}
