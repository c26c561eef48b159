/*
 * Implements AuthService for a state with no account. The user queries report no user and not
 * authenticated, and the current-user flow emits a single success(null). Every suspend operation
 * returns a failed Result holding UnsupportedOperationException rather than throwing. No state is
 * kept, so calls may come in any order.
 */
package fm.here.api.features.auth.service

import android.app.Activity
import fm.here.api.features.auth.data.AuthCredential
import fm.here.api.features.auth.data.SignInMethod
import fm.here.api.features.auth.data.User
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flowOf

internal class SignedOutAuthService : AuthService {
    override fun getCurrentUserWithUnknownSignInMethod(): User? = null

    /**
     * flowOf emits this one value and completes, so collectors see a null user once and get no
     * later updates.
     */
    override fun onCurrentUser(): Flow<Result<User?>> = flowOf(Result.success(null))

    override fun isAuthenticated(): Boolean = false

    override suspend fun signIn(credential: AuthCredential): Result<User> = unavailable()

    override suspend fun link(credential: AuthCredential): Result<User> = unavailable()

    override suspend fun reloadUser(): Result<Unit> = unavailable()

    override suspend fun signUp(
        displayName: String,
        email: String,
        password: String
    ): Result<User> = unavailable()

    override suspend fun setDisplayName(displayName: String): Result<Unit> = unavailable()

    override suspend fun verifyPhoneNumber(
        phoneNumber: String,
        activity: Activity,
        verificationTimeoutSeconds: Int,
        onVerificationCodeSent: (code: String, onAutoVerified: () -> Unit) -> Unit
    ): Result<AuthCredential> = unavailable()

    override suspend fun sendEmailPasswordReset(email: String): Result<Unit> = unavailable()

    override suspend fun sendEmailVerification(): Result<Unit> = unavailable()

    override suspend fun sendSignInLinkToEmail(email: String, url: String): Result<Unit> = unavailable()

    override suspend fun fetchSignInMethodsForEmail(email: String): Result<Set<SignInMethod>> = unavailable()

    /**
     * Answers success(false) rather than a failure, so callers get a normal "not a sign-in link"
     * result.
     */
    override fun isSignInWithEmailLink(url: String): Result<Boolean> = Result.success(false)

    override suspend fun unlinkPhone(): Result<User> = unavailable()

    override suspend fun deleteAccount(): Result<Unit> = unavailable()

    /**
     * Nothing to clear, since no session is ever held.
     */
    override fun signOut() = Unit

    /**
     * Being generic lets one helper fit each Result<T> return type; the exception is wrapped, so
     * callers only meet it through Result's failure path.
     */
    private fun <T> unavailable(): Result<T> = Result.failure(
        UnsupportedOperationException("Account access is not available in this development preview.")
    )
}
