/*
 * Registers the auth layer's singletons in a Koin module, so each one is built lazily once and
 * then shared. Retrofit, Context, Config and LocalProfileReader are resolved from definitions
 * outside this module.
 */
package fm.here.api.features.auth.koin

import android.content.Context
import fm.here.api.config.Config
import fm.here.api.features.auth.AuthTokenProvider
import fm.here.api.features.auth.service.AuthService
import fm.here.api.features.auth.service.LocalAccountService
import fm.here.api.features.auth.service.LocalAccountServiceImpl
import fm.here.api.features.auth.service.LocalAuthApi
import fm.here.api.features.auth.service.LocalAuthClient
import fm.here.api.features.auth.service.SignedOutAuthService
import fm.here.api.features.auth.session.AndroidLocalSessionStore
import fm.here.api.features.auth.session.LocalSessionManager
import fm.here.api.features.auth.session.LocalSessionStore
import fm.here.api.features.profile.service.LocalProfileReader
import org.koin.core.module.Module
import org.koin.dsl.module
import retrofit2.Retrofit

val ApiAuthModule: Module = module {
    single { AuthTokenProvider() }
    single<AuthService> { SignedOutAuthService() }
    // The interface is created from the shared Retrofit, so it uses that instance's base URL and
    // converters.
    single { get<Retrofit>().create(LocalAuthApi::class.java) }
    single { LocalAuthClient(get<LocalAuthApi>()) }
    // The store receives the Config base URL as a plain string along with the Context.
    single<LocalSessionStore> { AndroidLocalSessionStore(get<Context>(), get<Config>().baseUrl.stringValue) }
    // The session gateway is served by the registered LocalAuthClient.
    single { LocalSessionManager(get<LocalAuthClient>(), get<LocalSessionStore>()) }
    // The account service shares the same LocalAuthClient and session manager singletons as the
    // rest of this module.
    single<LocalAccountService> {
        LocalAccountServiceImpl(get<LocalSessionManager>(), get<LocalProfileReader>(), get<LocalAuthClient>())
    }
}
