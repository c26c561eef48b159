/*
 * Guards each call made for one session. The token header goes only to requests under the
 * configured HTTPS base URL. The session must still be current both before sending and after any
 * non-401 reply; otherwise the call fails with IOException.
 */
package fm.here.api.http

import fm.here.api.features.auth.session.LocalSession
import fm.here.api.features.auth.session.LocalSessionManager
import java.io.IOException
import kotlinx.coroutines.runBlocking
import okhttp3.HttpUrl
import okhttp3.Interceptor
import okhttp3.Response

/**
 * The session interceptor adds the session token header to requests for the configured API and
 * rejects requests once the session is no longer current. When the server answers with 401, it
 * calls [LocalSessionManager.invalidate] for this session.
 */
@Suppress("BlockingMethodInNonBlockingContext")
class LocalSessionInterceptor(
    private val sessions: LocalSessionManager,
    private val session: LocalSession,
    private val baseUrl: HttpUrl,
    private val isClosed: () -> Boolean,
) : Interceptor {

    init {
        // The trailing slash makes the path prefix check match whole segments: with base /api/, a
        // request path /apix/ is rejected.
        require(baseUrl.isHttps && baseUrl.encodedPath.endsWith("/"))
        require(baseUrl.username == "" && baseUrl.password == "")
    }

    override fun intercept(chain: Interceptor.Chain): Response {
        requireCurrent()

        if (chain.request().url.let { url ->
                url.scheme != baseUrl.scheme ||
                    url.host != baseUrl.host ||
                    url.port != baseUrl.port ||
                    !url.encodedPath.startsWith(baseUrl.encodedPath)
            }) {
            throw IOException("Authenticated request is outside the configured API.")
        }

        val response = chain.proceed(
            chain.request().newBuilder()
                .header("X-Auth-Token", session.token)
                .build()
        )

        if (response.code == 401) {
            // A 401 reply is returned as it is and skips the check after the call.
            runBlocking { sessions.invalidate(session) }
            return response
        }

        // A session that was replaced or closed while the call ran must not deliver its reply, so
        // the body is closed before the exception is rethrown.
        try {
            requireCurrent()
        } catch (e: IOException) {
            response.close()
            throw e
        }

        return response
    }

    private fun requireCurrent() {
        if (isClosed() || sessions.session.value != session) throw IOException("Session is no longer active.")
    }
}
