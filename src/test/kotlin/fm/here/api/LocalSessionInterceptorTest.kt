/*
 * Builds a real LocalSessionManager over an in-memory gateway and token store, logs in once to get
 * session, and wraps both in LocalSessionInterceptor with the API base URL and a closed check. A
 * reflective Interceptor.Chain answers request with a fixed Request and proceed with an empty
 * response of the chosen code, recording what was passed on. The tests show the X-Auth-Token
 * header goes only to URLs under the API base while the interceptor is open. They also show a 401
 * clears the session and stored token yet is still returned.
 */
package fm.here.api

import fm.here.api.features.auth.service.LocalAuthUser
import fm.here.api.features.auth.service.LocalIdentityResponse
import fm.here.api.features.auth.service.LocalSessionIssue
import fm.here.api.features.auth.service.LocalSessionResponse
import fm.here.api.features.auth.session.LocalSessionGateway
import fm.here.api.features.auth.session.LocalSessionManager
import fm.here.api.features.auth.session.LocalSessionStore
import fm.here.api.http.LocalSessionInterceptor
import java.io.IOException
import java.lang.reflect.Proxy
import kotlinx.coroutines.runBlocking
import okhttp3.HttpUrl.Companion.toHttpUrl
import okhttp3.Interceptor
import okhttp3.Protocol
import okhttp3.Request
import okhttp3.Response
import okhttp3.ResponseBody.Companion.toResponseBody
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Assert.fail
import org.junit.Test

class LocalSessionInterceptorTest {
    /**
     * Holds whatever the manager writes; the 401 test expects it null afterwards.
     */
    private var stored: String? = null
    private val sessions = LocalSessionManager(
        object : LocalSessionGateway {
            // Any credentials succeed with token-1 for u1, and signup just reuses login.
            override suspend fun signup(email: String, password: String) = login(email, password)
            override suspend fun login(identifier: String, password: String) =
                Result.success(LocalSessionResponse(true, "token-1", LocalAuthUser("u1")))
            override suspend fun restore(token: String) = Result.success(LocalIdentityResponse(true, "u1"))
        },
        object : LocalSessionStore {
            override suspend fun read() = stored
            override suspend fun write(token: String?) { stored = token }
        },
    )
    /**
     * Runs at construction, so every test starts with a current session.
     */
    private val session = runBlocking { sessions.login("a@gmail.com", "password").getOrThrow() }
    private var closed = false
    /**
     * The lambda reads closed on each call, so flipping the field later closes the interceptor.
     */
    private val interceptor = LocalSessionInterceptor(sessions, session, "https://service.example/api/".toHttpUrl()) { closed }

    /** A chain for [url] that answers [code] and records the request it was given. */
    private fun chain(url: String, code: Int, sent: MutableList<Request>): Interceptor.Chain {
        val request = Request.Builder().url(url).build()
        // Only request and proceed are answered, and any other Chain method throws, so the
        // interceptor may use nothing else.
        return Proxy.newProxyInstance(javaClass.classLoader, arrayOf(Interceptor.Chain::class.java)) { _, method, args ->
            when (method.name) {
                "request" -> request
                "proceed" -> (args[0] as Request).let {
                    sent += it
                    Response.Builder().request(it).protocol(Protocol.HTTP_1_1).code(code).message("").body("".toResponseBody()).build()
                }
                else -> throw UnsupportedOperationException(method.name)
            }
        } as Interceptor.Chain
    }

    @Test
    fun tokenGoesOnlyToTheApiWhileTheSessionIsCurrent() {
        val sent = mutableListOf<Request>()
        interceptor.intercept(chain("https://service.example/api/rooms", 200, sent))
        assertEquals("token-1", sent.single().header("X-Auth-Token"))
        // A path that only shares the /api prefix, another host, and another port each make
        // intercept throw IOException instead of proceeding.
        listOf("https://service.example/apiv2/rooms", "https://other.example/api/rooms", "https://service.example:8443/api/rooms")
            .forEach { url ->
                try {
                    interceptor.intercept(chain(url, 200, sent))
                    fail(url)
                } catch (_: IOException) {
                }
            }
        // Once closed is true, even a URL under the API base is refused.
        closed = true
        try {
            interceptor.intercept(chain("https://service.example/api/rooms", 200, sent))
            fail("closed")
        } catch (_: IOException) {
        }
        // Only the very first request was passed to proceed.
        assertEquals(1, sent.size)
    }

    @Test
    fun unauthorizedReplyEndsTheSessionButIsReturned() {
        assertSame(session, sessions.session.value)
        // The 401 response goes back to the caller, while the session is cleared, the issue
        // becomes Expired and the stored token is erased.
        val response = interceptor.intercept(chain("https://service.example/api/rooms", 401, mutableListOf()))
        assertEquals(401, response.code)
        assertNull(sessions.session.value)
        assertEquals(LocalSessionIssue.Expired, sessions.issue.value)
        assertNull(stored)
        // With no session left, the next request fails with IOException.
        assertTrue(runCatching { interceptor.intercept(chain("https://service.example/api/rooms", 200, mutableListOf())) }.exceptionOrNull() is IOException)
    }
}
