/*
 * Registers one shared OkHttpClient whose network interceptor is a UserAgentInterceptor built from
 * an injected value.
 */
package fm.here.app.http

import fm.here.api.http.UserAgentInterceptor
import okhttp3.OkHttpClient
import org.koin.dsl.module

val AppHttpModule = module {

    single {
        OkHttpClient.Builder()
            .addNetworkInterceptor(UserAgentInterceptor(get()))
            .build()
    }
}
