package fm.here.api.features.giphy.service

import fm.here.base.data.UserId
import okhttp3.Interceptor
import okhttp3.Response

/**
 * Adds the API key and, as Giphy's random_id, the signed-in user to every Giphy request.
 */
class GiphyInterceptor(
    private val apiKey: String,
    private val userId: UserId,
) : Interceptor {
    override fun intercept(chain: Interceptor.Chain): Response {
        val url = chain.request().url.newBuilder()
            .addQueryParameter("api_key", apiKey)
            .addQueryParameter("random_id", userId.token)
            .build()
        return chain.proceed(chain.request().newBuilder().url(url).build())
    }
}
