/*
 * Koin module for profile services: the local profile API, reader and service are app-wide
 * singletons, while the Firebase and Retrofit profile services and ProfileService are scoped by
 * authedScope.
 */
package fm.here.api.features.profile.koin

import fm.here.api.features.profile.service.FirebaseProfileService
import fm.here.api.features.profile.service.LocalProfileApi
import fm.here.api.features.profile.service.LocalProfileReader
import fm.here.api.features.profile.service.LocalProfileService
import fm.here.api.features.profile.service.LocalProfileServiceImpl
import fm.here.api.features.profile.service.ProfileService
import fm.here.api.features.profile.service.RetrofitProfileService
import fm.here.base.koin.authedScope
import kotlinx.coroutines.Dispatchers
import org.koin.core.module.Module
import org.koin.dsl.module
import retrofit2.Retrofit

val ApiUserProfileModule: Module = module {
    // Retrofit builds the implementation of the LocalProfileApi interface.
    single { get<Retrofit>().create(LocalProfileApi::class.java) }

    single { LocalProfileReader(get()) }

    single<LocalProfileService> { LocalProfileServiceImpl(get()) }

    authedScope {
        scoped {
            // FirebaseProfileService is given the IO dispatcher for its work.
            FirebaseProfileService(get(), Dispatchers.IO)
        }
        scoped { get<Retrofit>().create(RetrofitProfileService::class.java) }
        // All three constructor arguments are resolved by type, from this scope or the singletons
        // above.
        scoped { ProfileService(get(), get(), get()) }
    }
}
