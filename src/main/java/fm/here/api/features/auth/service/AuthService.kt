/*
 * Declares the authentication operations that callers use: reading the current user, signing in,
 * linking, signing up, signing out, phone and email verification and account deletion. Most
 * operations return a Result that carries either the value or the failure. Provider-specific
 * helpers build an AuthCredential and pass it to signIn or link.
 */
package fm.here.api.features.auth.service

import android.app.Activity
import fm.here.api.features.auth.data.AuthCredential
import fm.here.api.features.auth.data.SignInMethod
import fm.here.api.features.auth.data.User
import kotlinx.coroutines.flow.Flow

interface AuthService {
    fun getCurrentUserWithUnknownSignInMethod(): User?

    fun isAuthenticated(): Boolean

    fun onCurrentUser(): Flow<Result<User?>>

    suspend fun fetchSignInMethodsForEmail(email: String): Result<Set<SignInMethod>>

    suspend fun signIn(credential: AuthCredential): Result<User>

    suspend fun link(credential: AuthCredential): Result<User>

    fun signOut()

    suspend fun setDisplayName(displayName: String): Result<Unit>

    suspend fun signUp(
        displayName: String,
        email: String,
        password: String,
    ): Result<User>

    /**
     * The onVerificationCodeSent callback receives an id and a resend function. The AuthCredential
     * in the returned Result can be passed to signIn or link.
     */
    suspend fun verifyPhoneNumber(
        phoneNumber: String,
        activity: Activity,
        verificationTimeoutSeconds: Int,
        onVerificationCodeSent: (id: String, resend: () -> Unit) -> Unit,
    ): Result<AuthCredential>

    suspend fun sendEmailVerification(): Result<Unit>

    suspend fun sendEmailPasswordReset(email: String): Result<Unit>

    fun isSignInWithEmailLink(url: String): Result<Boolean>

    suspend fun sendSignInLinkToEmail(
        email: String,
        url: String,
    ): Result<Unit>

    suspend fun reloadUser(): Result<Unit>

    suspend fun unlinkPhone(): Result<User>

    suspend fun deleteAccount(): Result<Unit>
}
