/*
 * Registers vibes dependencies in the authed Koin scope, where VibesService wraps the Retrofit
 * client resolved from that same scope.
 */
package fm.here.api.features.vibes.koin

import fm.here.api.features.vibes.RetrofitVibesService
import fm.here.api.features.vibes.VibesService
import fm.here.base.koin.authedScope
import org.koin.dsl.module
import retrofit2.Retrofit

val ApiVibesModule = module {
    authedScope {
        scoped<RetrofitVibesService> {
            // Retrofit builds a runtime proxy implementing the interface.
            get<Retrofit>().create(RetrofitVibesService::class.java)
        }

        scoped<VibesService> {
            VibesService(get<RetrofitVibesService>())
        }
    }
}
