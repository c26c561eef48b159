/*
 * Drives RevivedAccountManager against FakeAccounts. It checks which inputs reach the account
 * service, and which screen, account, message and flags the manager's state shows after each call.
 * FakeAccounts records every call as a string and returns failWith as a failure whenever it is
 * set. It keeps the signed-up or logged-in account in stored, so later restore and logout calls
 * see it. Each manager lives in the test's backgroundScope with an unconfined dispatcher, so state
 * is settled when each call returns.
 */
package fm.here.core

import fm.here.api.features.auth.service.LocalAccount
import fm.here.api.features.auth.service.LocalAccountService
import fm.here.api.features.auth.service.LocalAuthHttpException
import fm.here.api.features.auth.service.LocalSessionIssue
import fm.here.core.features.auth.RevivedAccountManager
import fm.here.core.features.auth.RevivedAccountManager.Screen
import kotlinx.coroutines.ExperimentalCoroutinesApi
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.test.TestScope
import kotlinx.coroutines.test.UnconfinedTestDispatcher
import kotlinx.coroutines.test.runTest
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test

/** Sign-in, sign-up and password reset: the input checks and the screens they lead to. */
@OptIn(ExperimentalCoroutinesApi::class)
class RevivedAccountRulesTest {

    private class FakeAccounts : LocalAccountService {
        override val sessionIssue = MutableStateFlow<LocalSessionIssue?>(null)
        val calls = mutableListOf<String>()
        var failWith: Exception? = null
        var stored: LocalAccount? = null

        /**
         * The call is recorded before the outcome is chosen, so failed calls still appear in
         * calls.
         */
        private fun <T> answer(call: String, value: T): Result<T> {
            calls += call
            // A set failWith overrides the value for every method, logout included.
            return failWith?.let { Result.failure(it) } ?: Result.success(value)
        }

        override suspend fun signup(email: String, password: String) =
            answer("signup $email", account("u1", null, null)).onSuccess { stored = it }
        override suspend fun login(identifier: String, password: String) =
            answer("login $identifier", account("u2", "Ann", "ann")).onSuccess { stored = it }
        /**
         * restore answers with whatever signup or login last stored, or null.
         */
        override suspend fun restore() = answer("restore", stored)
        override suspend fun requestPasswordReset(identifier: String) = answer("reset $identifier", Unit)
        override suspend fun confirmPasswordReset(identifier: String, code: String, newPassword: String) =
            answer("confirm $identifier $code", Unit)
        /**
         * stored is cleared only when logout succeeds.
         */
        override suspend fun logout() = answer("logout", Unit).onSuccess { stored = null }
    }

    private val service = FakeAccounts()

    /**
     * With configured set to false, the manager refuses every call except logout (see the last
     * test).
     */
    private fun TestScope.manager(configured: Boolean = true) =
        RevivedAccountManager(service, backgroundScope, isConfigured = configured)

    @Test
    fun signupNeedsAGmailAddressAndEightCharactersThenStartsOnboarding() = runTest(UnconfinedTestDispatcher()) {
        val accounts = manager()
        accounts.navigate(Screen.Signup)
        // The email is checked before the password, so a non-gmail address fails even with a long
        // password.
        accounts.signup("ann@example.com", "long enough")
        assertEquals("Use an @gmail.com address.", accounts.state.value.message)
        accounts.signup("ann@gmail.com", "short")
        assertEquals("Password must contain at least 8 characters.", accounts.state.value.message)
        // Rejected input never reaches the service.
        assertTrue(service.calls.isEmpty())

        // Surrounding spaces are trimmed but case is kept, and the gmail check ignores case.
        accounts.signup("  Ann@GMAIL.com ", "long enough")
        assertEquals(listOf("signup Ann@GMAIL.com"), service.calls)
        val state = accounts.state.value
        assertEquals(Screen.Account, state.screen)
        assertEquals("u1", state.account?.uid)
        // A new signup starts onboarding; a login does not (see the login test).
        assertTrue(state.onboarding)
        assertFalse(state.busy)
        accounts.finishOnboarding()
        assertFalse(accounts.state.value.onboarding)
    }

    @Test
    fun loginIgnoresBlankInputAndReportsAFailureWithARetry() = runTest(UnconfinedTestDispatcher()) {
        val accounts = manager()
        // A blank identifier or an empty password returns without calling the service.
        accounts.login("   ", "secret")
        accounts.login("ann", "")
        assertTrue(service.calls.isEmpty())

        service.failWith = LocalAuthHttpException(401)
        // The identifier is trimmed before it is sent.
        accounts.login(" ann ", "secret")
        assertEquals(listOf("login ann"), service.calls)
        assertEquals(Screen.Login, accounts.state.value.screen)
        assertTrue(accounts.state.value.message != null)
        // After a failed login, state offers a retry of restore while staying on Login with no
        // account.
        assertTrue(accounts.state.value.canRetryRestore)
        assertNull(accounts.state.value.account)

        service.failWith = null
        accounts.login("ann", "secret")
        assertEquals(Screen.Account, accounts.state.value.screen)
        assertEquals("Ann", accounts.state.value.account?.displayName)
        assertFalse(accounts.state.value.onboarding)
        // Success clears the earlier failure message.
        assertNull(accounts.state.value.message)
    }

    @Test
    fun resetAsksForACodeThenSixDigitsAndANewPassword() = runTest(UnconfinedTestDispatcher()) {
        val accounts = manager()
        // Confirming before any reset was requested makes no call.
        accounts.confirmReset("123456", "new password")
        assertTrue(service.calls.isEmpty())

        accounts.navigate(Screen.ResetRequest)
        // The trimmed identifier is kept and reused by the confirm call.
        accounts.requestReset(" ann@gmail.com ")
        assertEquals(Screen.ResetConfirm, accounts.state.value.screen)
        // A five-digit code and a five-character password fail the same check with one shared
        // message, and neither reaches the service.
        accounts.confirmReset("12345", "new password")
        accounts.confirmReset("123456", "short")
        assertEquals(
            "Enter the six-digit code and a password of at least 8 characters.",
            accounts.state.value.message,
        )
        assertEquals(listOf("reset ann@gmail.com"), service.calls)

        accounts.confirmReset("123456", "new password")
        assertEquals("confirm ann@gmail.com 123456", service.calls.last())
        // On success the screen returns to Login with a prompt to sign in with the new password.
        assertEquals(Screen.Login, accounts.state.value.screen)
        assertEquals("Password updated. Sign in with your new password.", accounts.state.value.message)
    }

    @Test
    fun aSavedSessionIsRestoredAtStartAndAnExpiredOneReturnsToLogin() = runTest(UnconfinedTestDispatcher()) {
        service.stored = account("u3", "Bea", "bea")
        val accounts = manager()
        // A second start does not restore again.
        accounts.start()
        accounts.start()
        assertEquals(listOf("restore"), service.calls)
        assertEquals("u3", accounts.state.value.account?.uid)

        // The manager watches sessionIssue, so setting Expired signs the user out to Login at
        // once.
        service.sessionIssue.value = LocalSessionIssue.Expired
        assertEquals(Screen.Login, accounts.state.value.screen)
        assertNull(accounts.state.value.account)
        assertEquals("Your session has expired. Please sign in again.", accounts.state.value.message)
    }

    @Test
    fun withoutAConfiguredServerOnlyLogoutRuns() = runTest(UnconfinedTestDispatcher()) {
        val accounts = manager(configured = false)
        accounts.start()
        accounts.login("ann", "secret")
        accounts.requestReset("ann")
        assertTrue(service.calls.isEmpty())
        accounts.logout()
        assertEquals(listOf("logout"), service.calls)
        // After logout the state equals a default State.
        assertEquals(RevivedAccountManager.State(), accounts.state.value)
    }

    private companion object {
        /** LocalAccount's constructor is internal to the api module. */
        fun account(uid: String, displayName: String?, username: String?): LocalAccount =
            LocalAccount::class.java.declaredConstructors.single()
                .newInstance(uid, displayName, username) as LocalAccount
    }
}
