/*
 * Drives LocalAuthClient through a reflective proxy of LocalAuthApi whose every call returns a
 * canned Retrofit Response and logs its method name in calls. The tests pin how replies become
 * Result values. A 2xx reply without a body, or with success false, a blank token or an empty uid,
 * becomes LocalAuthProtocolException. A non-2xx status becomes LocalAuthHttpException with the
 * status and any JSON code. A blank token is refused with IllegalArgumentException.
 */
package fm.here.api

import fm.here.api.features.auth.service.LocalAuthApi
import fm.here.api.features.auth.service.LocalAuthClient
import fm.here.api.features.auth.service.LocalAuthHttpException
import fm.here.api.features.auth.service.LocalAuthProtocolException
import fm.here.api.features.auth.service.LocalIdentityResponse
import fm.here.api.features.auth.service.LocalMessageResponse
import fm.here.api.features.auth.service.LocalSessionResponse
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import retrofit2.Response

class LocalAuthClientTest {
    /**
     * JUnit makes a new instance for each test, so this list starts empty every time.
     */
    private val calls = mutableListOf<String>()

    /**
     * The reply looks only at the method name and ignores the arguments, so one client serves
     * whichever call a test makes.
     */
    private fun client(reply: (String) -> Response<*>) =
        LocalAuthClient(fakeApi<LocalAuthApi> { method, _ -> calls += method; reply(method) })

    private fun session(json: String) = client { ok<LocalSessionResponse>(json) }

    @Test
    fun sessionRepliesNeedSuccessTokenAndUid() = runBlocking {
        val good = session("""{"success":true,"token":"t1","user":{"uid":"u1","email":"a@gmail.com"}}""")
            .login("a", "p").getOrThrow()
        assertEquals("t1", good.token)
        assertEquals("u1", good.user.uid)
        // Each reply breaks one rule: success false, a blank token, then an empty uid.
        listOf(
            """{"success":false,"token":"t1","user":{"uid":"u1"}}""",
            """{"success":true,"token":" ","user":{"uid":"u1"}}""",
            """{"success":true,"token":"t1","user":{"uid":""}}""",
        ).forEach { json ->
            assertTrue(json, session(json).signup("a@gmail.com", "p").exceptionOrNull() is LocalAuthProtocolException)
        }
    }

    @Test
    fun errorRepliesCarryStatusAndAuthCode() = runBlocking {
        // The body carries an extra field, yet its code is still read out as authCode.
        val coded = client { status<Any>(401, """{"code":"auth/invalid-credentials","extra":1}""") }
            .login("a", "p").exceptionOrNull() as LocalAuthHttpException
        assertEquals(401, coded.statusCode)
        assertEquals("auth/invalid-credentials", coded.authCode)
        // A body that is not JSON still yields the status code, but authCode stays null.
        val plain = client { status<Any>(503, "<html>") }.login("a", "p").exceptionOrNull() as LocalAuthHttpException
        assertEquals(503, plain.statusCode)
        assertNull(plain.authCode)
        // A 2xx reply without a body is not a success.
        assertTrue(client { Response.success<Any>(null) }.requestPasswordReset("a").exceptionOrNull() is LocalAuthProtocolException)
    }

    @Test
    fun restoreAndResetCheckTheirReplies() = runBlocking {
        // The reply lambda would throw, and calls stays empty, so the blank token is refused
        // before the API is reached.
        assertTrue(client { error("no request") }.restore(" ").exceptionOrNull() is IllegalArgumentException)
        assertTrue(calls.isEmpty())
        assertEquals("u1", client { ok<LocalIdentityResponse>("""{"success":true,"uid":"u1"}""") }.restore("t1").getOrThrow().uid)
        assertTrue(client { ok<LocalIdentityResponse>("""{"success":true}""") }.restore("t1").exceptionOrNull() is LocalAuthProtocolException)
        // A message reply with success true is enough, while the empty object on the next line is
        // refused.
        assertTrue(client { ok<LocalMessageResponse>("""{"success":true}""") }.confirmPasswordReset("a", "123456", "password1").isSuccess)
        assertTrue(client { ok<LocalMessageResponse>("""{}""") }.requestPasswordReset("a").exceptionOrNull() is LocalAuthProtocolException)
    }
}
