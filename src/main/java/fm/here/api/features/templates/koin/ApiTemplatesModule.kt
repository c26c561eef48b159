/*
 * Wires the template services into Koin's authenticated scope: a Typesense client built through
 * Retrofit, a Firestore-backed service, and a Room service that is given both. Calls to Typesense
 * go from RetrofitTemplatesService through a qualified Retrofit and OkHttpClient that run
 * TypesenseInterceptor. Each binding is scoped, so one instance exists per scope and is created
 * lazily on first request.
 */
package fm.here.api.features.templates.koin

import fm.here.api.config.Config
import fm.here.api.features.auth.AuthTokenProvider
import fm.here.api.features.templates.service.FirebaseTemplateService
import fm.here.api.features.templates.service.RetrofitTemplatesService
import fm.here.api.features.templates.service.RoomTemplateService
import fm.here.api.features.templates.service.TypesenseInterceptor
import fm.here.base.koin.authedScope
import kotlinx.coroutines.Dispatchers
import kotlinx.serialization.json.Json
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import org.koin.core.module.Module
import org.koin.core.qualifier.named
import org.koin.dsl.module
import retrofit2.Retrofit
import retrofit2.converter.kotlinx.serialization.asConverterFactory

val ApiTemplatesModule: Module = module {
    authedScope {
        // Typesense-specific Json, OkHttpClient and Retrofit instances are qualified by the service type
        val typesenseQualifier = named<RetrofitTemplatesService>()

        scoped<Json>(typesenseQualifier) {
            Json {
                isLenient = true
                encodeDefaults = true
                ignoreUnknownKeys = true
            }
        }

        scoped {
            // The token is read only once, when the interceptor is first resolved in the scope,
            // and a null token becomes an empty string.
            TypesenseInterceptor(
                apiKey = get<Config>().typesenseApiKey,
                authToken = get<AuthTokenProvider>().getAuthToken().orEmpty()
            )
        }

        scoped(typesenseQualifier) {
            // newBuilder copies the shared client's settings, so only this qualified copy gets the
            // interceptor and the unqualified client is left unchanged.
            get<OkHttpClient>().newBuilder()
                .addInterceptor(get<TypesenseInterceptor>())
                .build()
        }

        scoped(typesenseQualifier) {
            Retrofit.Builder()
                .client(get(typesenseQualifier))
                .baseUrl(get<Config>().typesenseBaseUrl.stringValue)
                .addConverterFactory(
                    get<Json>(typesenseQualifier).asConverterFactory(
                        "application/json".toMediaType()
                    )
                )
                .build()
        }

        scoped {
            // This is bound without a qualifier, so RoomTemplateService's plain get() resolves it.
            get<Retrofit>(typesenseQualifier)
                .create(RetrofitTemplatesService::class.java)
        }

        scoped {
            FirebaseTemplateService(
                firestore = get(),
                ioDispatcher = Dispatchers.IO
            )
        }

        scoped {
            RoomTemplateService(
                firebaseTemplateService = get(),
                retrofitTemplatesService = get()
            )
        }
    }
}
