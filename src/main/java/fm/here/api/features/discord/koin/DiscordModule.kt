/*
 * Koin module for the Discord webhook client. It builds a Retrofit registered under a
 * DiscordService type qualifier, creates DiscordRetrofitService from that Retrofit, and wraps the
 * result in DiscordService. The qualifier keeps this Retrofit apart from any unqualified Retrofit
 * definition.
 */
package fm.here.api.features.discord.koin

import fm.here.api.config.Config
import fm.here.api.features.discord.service.DiscordRetrofitService
import fm.here.api.features.discord.service.DiscordService
import kotlinx.serialization.json.Json
import okhttp3.MediaType.Companion.toMediaType
import org.koin.core.qualifier.TypeQualifier
import org.koin.dsl.module
import retrofit2.Retrofit
import retrofit2.converter.kotlinx.serialization.asConverterFactory

val DiscordModule = module {
    // Webhooks take no account token, so this Retrofit is separate from the API's.
    single(TypeQualifier(DiscordService::class)) {
        // Retrofit needs a base URL that ends in a slash, so one is appended when it is missing.
        Retrofit.Builder()
            .baseUrl(get<Config>().discordApiUrl.stringValue.let { if (it.endsWith("/")) it else "$it/" })
            .addConverterFactory(Json.asConverterFactory("application/json".toMediaType()))
            .build()
    }

    // This lookup must use the same qualifier, because an unqualified get<Retrofit>() would not
    // match the definition above.
    single { get<Retrofit>(TypeQualifier(DiscordService::class)).create(DiscordRetrofitService::class.java) }
    single { DiscordService(get()) }
}
