/*
 * Koin module that registers the groups API in the authenticated scope, so a Retrofit-built
 * service interface and the services built on it live only as long as that scope.
 */
package fm.here.api.features.groups.koin

import fm.here.api.features.groups.service.GroupsService
import fm.here.api.features.groups.service.MuralRemixService
import fm.here.api.features.groups.service.RetrofitGroupsService
import fm.here.base.koin.authedScope
import org.koin.dsl.module
import retrofit2.Retrofit
import retrofit2.create

val ApiGroupsModule = module {
    authedScope {
        scoped<RetrofitGroupsService> {
            // The reified create() takes the interface from the scoped type, and a Retrofit
            // instance must be resolvable here.
            get<Retrofit>().create()
        }

        scoped {
            // Each get() resolves by its constructor parameter type.
            GroupsService(
                get(),
                get(),
                get()
            )
        }

        scoped {
            MuralRemixService(
                get()
            )
        }
    }
}
