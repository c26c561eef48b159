/*
 * Registers a Koin module that makes resolving an unqualified Json fail at root, authed and
 * in-room scopes. It also gives the authed and in-room scopes each their own OkHttpClient derived
 * from the root client.
 */
package fm.here.app.koin

import fm.here.base.koin.authedScope
import fm.here.base.koin.inroomScope
import fm.here.base.koin.rootScope
import kotlinx.serialization.json.Json
import okhttp3.OkHttpClient
import org.koin.dsl.module

val AppPreCheckModule = module {
    single<Json> { throw IllegalStateException("Unnamed (unqualified) Json instance cannot be used.") }
    authedScope {
        scoped<Json> { throw IllegalStateException("Unnamed (unqualified) Json instance cannot be used.") }
        // Copying the root client through newBuilder keeps its configuration while producing a
        // separate instance per scope.
        scoped<OkHttpClient> { rootScope.get<OkHttpClient>().newBuilder().build() }
    }
    inroomScope {
        scoped<Json> { throw IllegalStateException("Unnamed (unqualified) Json instance cannot be used.") }
        scoped<OkHttpClient> { rootScope.get<OkHttpClient>().newBuilder().build() }
    }
}
