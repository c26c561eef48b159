/*
 * Registers Koin definitions for a Firestore-backed friends service running on the IO dispatcher,
 * a Retrofit-generated friends API and a FriendsService built from both.
 */
package fm.here.api.features.friends.koin

import fm.here.api.features.friends.service.FirebaseFriendsService
import fm.here.api.features.friends.service.FriendsService
import fm.here.api.features.friends.service.RetrofitFriendsService
import fm.here.base.koin.authedScope
import kotlinx.coroutines.Dispatchers
import org.koin.dsl.module
import retrofit2.Retrofit

val ApiFriendsModule = module {
    authedScope {
        scoped {
            FirebaseFriendsService(
                firestore = get(),
                ioDispatcher = Dispatchers.IO
            )
        }
        scoped {
            // Retrofit's create builds an implementation of the interface, so a Retrofit instance
            // must be resolvable here.
            get<Retrofit>().create(RetrofitFriendsService::class.java)
        }
        // Both constructor arguments are resolved by type from the two definitions above.
        scoped {
            FriendsService(
                firebaseFriendsService = get(),
                retrofitFriendsService = get()
            )
        }
    }
}
