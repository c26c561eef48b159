/*
 * Implements AuthService on FirebaseAuth: each operation awaits a Firebase Task inside
 * runSuspendCatching, so errors come back as a failed Result instead of being thrown.
 * onCurrentUser merges three sources: a snapshot of the current user, Firebase auth-state
 * callbacks and a local shared flow that reloadUser feeds. Each FirebaseUser is mapped to the API
 * User, with its sign-in method read from the ID token. Operations on the signed-in user assert
 * currentUser with !!, so they must run while signed in. Only account deletion goes through the
 * Retrofit service, which the constructor lambda resolves at call time.
 */
package fm.here.api.features.auth.service

import android.app.Activity
import com.google.firebase.FirebaseException
import com.google.firebase.auth.ActionCodeSettings
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.auth.FirebaseUser
import com.google.firebase.auth.PhoneAuthCredential
import com.google.firebase.auth.PhoneAuthOptions
import com.google.firebase.auth.PhoneAuthProvider
import com.google.firebase.auth.UserProfileChangeRequest
import fm.here.api.features.auth.data.AuthCredential
import fm.here.api.features.auth.data.SignInMethod
import fm.here.api.features.auth.data.User
import fm.here.api.features.auth.data.signInMethod
import fm.here.api.features.auth.data.toApi
import fm.here.api.features.auth.data.toFirebaseCredential
import fm.here.api.features.auth.data.toSignInMethod
import fm.here.api.util.runRetrofitCatching
import fm.here.base.util.runSuspendCatching
import fm.here.base.data.BuildConfig
import java.util.concurrent.TimeUnit
import kotlin.Result
import kotlin.coroutines.resume
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.ExperimentalCoroutinesApi
import kotlinx.coroutines.channels.awaitClose
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.callbackFlow
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.flowOf
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.merge
import kotlinx.coroutines.tasks.await
import timber.log.Timber

/**
 * getRetrofitAuthService is invoked only inside deleteAccount, so the Retrofit service is not
 * created when this class is built.
 */
internal class FirebaseAuthService(
    private val buildConfig: BuildConfig,
    private val firebaseAuth: FirebaseAuth,
    private val getRetrofitAuthService: () -> RetrofitAuthService
) : AuthService {

    companion object {
        /**
         * A getter rather than a stored value, because Timber.tag applies only to the next log
         * call and must be set again before each use.
         */
        private val log: Timber.Tree
            get() = Timber.tag("AuthService")

        // Emits the current user every time the auth state changes
        private fun getAuthStateChanged(firebaseAuth: FirebaseAuth): Flow<FirebaseUser?> = callbackFlow {
            // trySend does not suspend, so it can be called from the listener callback. Firebase
            // also calls a listener once when it is added, which gives an initial emission.
            val listener = FirebaseAuth.AuthStateListener { auth -> trySend(auth.currentUser) }
            firebaseAuth.addAuthStateListener(listener)
            // Removing the listener when the collector cancels keeps a finished flow from holding
            // on to FirebaseAuth callbacks.
            awaitClose { firebaseAuth.removeAuthStateListener(listener) }
        }

        suspend fun getSignInMethod(user: FirebaseUser): SignInMethod {
            // getIdToken(false) returns the cached token unless it needs refreshing. A token
            // without a signInProvider claim throws here.
            return user.getIdToken(false).await()
                .signInProvider!!
                .toSignInMethod()
        }

        private suspend fun updateProfile(user: FirebaseUser, displayName: String) {
            // Only the display name is changed; other profile fields are left as they are.
            val profileUpdates = UserProfileChangeRequest.Builder()
                .setDisplayName(displayName)
                .build()
            user.updateProfile(profileUpdates).await()
        }
    }

    // Lets reloadUser() make onCurrentUser emit a new user value immediately,
    // without depending on firebase to do that for us.
    private val _onUserReloaded = MutableSharedFlow<FirebaseUser?>()

    /**
     * Reads only the locally cached user and makes no network call.
     */
    override fun isAuthenticated(): Boolean = firebaseAuth.currentUser != null

    /**
     * Reading the real sign-in method means awaiting the ID token, which this non-suspending
     * getter cannot do, so UNKNOWN stands in.
     */
    override fun getCurrentUserWithUnknownSignInMethod(): User? =
        firebaseAuth.currentUser?.toApi(SignInMethod.UNKNOWN)

    /**
     * On collection the snapshot and the listener's first callback both emit, so subscribers
     * usually get the current user twice at the start. A null user, for example after signOut,
     * hits the !! inside runSuspendCatching and is emitted as a failure instead of ending the
     * flow.
     */
    @OptIn(ExperimentalCoroutinesApi::class)
    override fun onCurrentUser(): Flow<Result<User>> = merge(
        flowOf(firebaseAuth.currentUser),
        getAuthStateChanged(firebaseAuth),
        _onUserReloaded
    )
        .map { firebaseUser ->
            runSuspendCatching { firebaseUser!!.let { it.toApi(getSignInMethod(it)) } }
        }
        // upstream errors are emitted as a failed result
        .catch { emit(Result.failure(it)) }

    override suspend fun signIn(credential: AuthCredential) = runSuspendCatching {
        val authResult = firebaseAuth
            .signInWithCredential(credential.toFirebaseCredential())
            .await()
        val user = authResult.user!!.toApi(credential.signInMethod)
        // If additionalUserInfo is null, null is compared with a Boolean and the mismatch is
        // logged. A mismatch is only logged; sign-in still succeeds.
        if (authResult.additionalUserInfo?.isNewUser != user.isNewUser) {
            log.e(
                "authResult.additionalUserInfo.isNewUser=${authResult.additionalUserInfo?.isNewUser} but " +
                    "user.isNewUser=${user.isNewUser} (createdAt=${user.createdAt}, lastSignInAt=${user.lastSignInAt})"
            )
        }
        user
    }

    /**
     * Attaches the credential to the signed-in account. The returned sign-in method comes from the
     * credential, not from the token.
     */
    override suspend fun link(credential: AuthCredential): Result<User> = runSuspendCatching {
        val authResult = firebaseAuth.currentUser!!
            .linkWithCredential(credential.toFirebaseCredential())
            .await()
        authResult.user!!.toApi(credential.signInMethod)
    }

    /**
     * The explicit Unit type discards the value that await returns.
     */
    override suspend fun reloadUser(): Result<Unit> = runSuspendCatching<Unit> {
        firebaseAuth.currentUser!!.reload().await()
    }
        // emit a new user value
        .onSuccess { _onUserReloaded.emit(firebaseAuth.currentUser) }

    override suspend fun signUp(
        displayName: String,
        email: String,
        password: String,
    ) = runSuspendCatching {
        val authResult = firebaseAuth.createUserWithEmailAndPassword(
            /* email = */ email,
            /* password = */ password
        ).await()

        // createUserWithEmailAndPassword already signs the new user in. The display name can only
        // be set by a second profile request.
        authResult.user?.let { updateProfile(it, displayName) }
        authResult.user!!.toApi(SignInMethod.EMAIL_PASSWORD)
    }

    override suspend fun setDisplayName(displayName: String) = runSuspendCatching {
        updateProfile(firebaseAuth.currentUser!!, displayName)
    }

    /**
     * Resumes only on automatic verification or on failure. onCodeSent leaves the coroutine
     * suspended and hands the verification id to the caller, who must enter the code some other
     * way.
     */
    override suspend fun verifyPhoneNumber(
        phoneNumber: String,
        activity: Activity,
        verificationTimeoutSeconds: Int,
        onVerificationCodeSent: (verificationId: String, reset: () -> Unit) -> Unit,
    ): Result<AuthCredential> = suspendCancellableCoroutine { continuation ->
        PhoneAuthProvider.verifyPhoneNumber(
            PhoneAuthOptions
                .newBuilder()
                .setPhoneNumber(phoneNumber)
                .setActivity(activity)
                .setTimeout(verificationTimeoutSeconds.toLong(), TimeUnit.SECONDS)
                .setCallbacks(
                    object : PhoneAuthProvider.OnVerificationStateChangedCallbacks() {
                        override fun onVerificationCompleted(credential: PhoneAuthCredential) {
                            // The isActive check keeps a late callback, for example after a resend
                            // or after cancellation, from resuming the continuation a second time.
                            if (continuation.isActive) {
                                continuation.resume(Result.success(AuthCredential.Provider(credential)))
                            }
                        }

                        override fun onVerificationFailed(e: FirebaseException) {
                            if (continuation.isActive) continuation.resume(Result.failure(e))
                        }

                        override fun onCodeSent(
                            verificationId: String,
                            token: PhoneAuthProvider.ForceResendingToken
                        ) {
                            // The reset lambda sends the code again with the same callbacks object
                            // and the force-resending token. A later completion or failure
                            // therefore still resumes this same continuation.
                            onVerificationCodeSent(verificationId) {
                                // resend the code to the same number
                                PhoneAuthProvider.verifyPhoneNumber(
                                    PhoneAuthOptions
                                        .newBuilder()
                                        .setPhoneNumber(phoneNumber)
                                        .setActivity(activity)
                                        .setTimeout(verificationTimeoutSeconds.toLong(), TimeUnit.SECONDS)
                                        .setCallbacks(this)
                                        .setForceResendingToken(token)
                                        .build()
                                )
                            }
                        }
                    }
                )
                .build()
        )
    }

    override suspend fun sendEmailPasswordReset(email: String): Result<Unit> = runSuspendCatching {
        // Passing null means no ActionCodeSettings, so the reset email uses the project's default
        // handling.
        firebaseAuth.sendPasswordResetEmail(email, null).await()
    }

    override suspend fun sendEmailVerification(): Result<Unit> = runSuspendCatching {
        firebaseAuth.currentUser!!.sendEmailVerification().await()
    }

    override suspend fun sendSignInLinkToEmail(email: String, url: String): Result<Unit> =
        runSuspendCatching {
            // handleCodeInApp makes the link open the app, which offers to install it if it is
            // missing. The app then checks the link with isSignInWithEmailLink.
            val actionCodeSettings = ActionCodeSettings.newBuilder()
                .setUrl(url)
                .setAndroidPackageName(
                    /* packageName = */ buildConfig.applicationId,
                    /* installIfNotAvailable = */ true,
                    /* minimumVersion = */ "6"
                )
                .setHandleCodeInApp(
                    /* handleCodeInApp = */ true
                ).build()

            firebaseAuth.sendSignInLinkToEmail(email, actionCodeSettings).await()
        }

    /**
     * Plain runCatching, because this check is synchronous.
     */
    override fun isSignInWithEmailLink(url: String): Result<Boolean> = runCatching {
        firebaseAuth.isSignInWithEmailLink(url)
    }

    override suspend fun fetchSignInMethodsForEmail(email: String): Result<Set<SignInMethod>> =
        runSuspendCatching {
            // A null list becomes an empty set. Provider strings that map to the same SignInMethod
            // collapse into one entry.
            firebaseAuth
                .fetchSignInMethodsForEmail(email)
                .await().signInMethods
                .orEmpty()
                .map(String::toSignInMethod)
                .toSet()
        }

    /**
     * Clears the local session. The auth-state listener then reports null, which onCurrentUser
     * emits as a failure.
     */
    override fun signOut() = firebaseAuth.signOut()

    override suspend fun unlinkPhone(): Result<User> = runSuspendCatching {
        val user = firebaseAuth.currentUser!!
            .unlink(PhoneAuthProvider.PROVIDER_ID)
            .await()
            .user!!
        // The sign-in method is read again from the token, because unlinking the phone may change
        // which provider the token reports.
        user.toApi(getSignInMethod(user))
    }

    /**
     * Deletion goes through the backend API, not Firebase, and errors are wrapped by
     * runRetrofitCatching.
     */
    override suspend fun deleteAccount(): Result<Unit> = runRetrofitCatching {
        getRetrofitAuthService().delete()
    }
}
