/*
 * Stamps each outgoing request with the provider's token in the X-Auth-Token header.
 */
package fm.here.api.http

import fm.here.api.features.auth.AuthTokenProvider
import java.io.IOException
import okhttp3.Interceptor
import okhttp3.Response

class AuthTokenInterceptor(
    private val authTokenProvider: AuthTokenProvider,
) : Interceptor {
    override fun intercept(chain: Interceptor.Chain): Response {
        // An IOException fails the call through OkHttp's normal error path instead of sending the
        // request without a token.
        val authToken = authTokenProvider.getAuthToken() ?: throw IOException("Auth token is not available.")

        return chain.proceed(
            chain.request()
                .newBuilder()
                .header("X-Auth-Token", authToken)
                .build(),
        )
    }
}
