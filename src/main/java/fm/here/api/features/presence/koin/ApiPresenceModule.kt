/*
 * Registers presence dependencies in the authed scope, so each authed scope gets its own scoped
 * PresenceService and its Retrofit-created API interface.
 */
package fm.here.api.features.presence.koin

import fm.here.api.features.presence.service.PresenceService
import fm.here.api.features.presence.service.RetrofitPresenceService
import fm.here.base.koin.authedScope
import org.koin.dsl.module
import retrofit2.Retrofit

val ApiPresenceModule = module {
    authedScope {
        // Koin fills both get() calls by the constructor's parameter types when the instance is
        // first requested, so declaring it before its Retrofit dependency is fine.
        scoped { PresenceService(get(), get()) }
        scoped { get<Retrofit>().create(RetrofitPresenceService::class.java) }
    }
}
