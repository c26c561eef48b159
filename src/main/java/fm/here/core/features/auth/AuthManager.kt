/*
 * Keeps app-wide sign-in state in step with an authentication service and wraps the service's
 * calls in suspend actions. A mutable user flow starts from the service's current user. A
 * collector on the service's user stream refreshes it, most successful actions overwrite it, and
 * isSignedIn is derived from it. A second collector started in init watches for an unverified
 * email, whether a verification was already sent, and connectivity, and sends the verification
 * email. Most actions run in the manager's scope context and pass AuthError failures through
 * unchanged. They log other failures, convert them with toAuthError, and return a ResultOrError or
 * Boolean. signOut clears the user and resets the sent flag, so a later unverified account gets
 * its own verification.
 */
package fm.here.core.features.auth

import android.app.Activity
import fm.here.api.features.auth.service.AuthService
import fm.here.api.features.auth.service.EmailLink
import fm.here.api.features.auth.service.linkPhone as linkPhoneService
import fm.here.api.features.auth.service.signInWithEmail as signInWithEmailService
import fm.here.api.features.auth.service.signInWithGoogle as signInWithGoogleService
import fm.here.api.features.auth.service.signInWithPhone as signInWithPhoneService
import fm.here.base.coroutines.combineStates
import fm.here.base.coroutines.gateBy
import fm.here.base.coroutines.mapState
import fm.here.base.data.BuildConfig
import fm.here.base.data.ResultOrError
import fm.here.core.config.EnvironmentConfig
import fm.here.core.connectivity.ConnectivityManager
import fm.here.core.data.HttpsUrl
import fm.here.core.data.toApi
import fm.here.core.features.auth.data.AuthError
import fm.here.core.features.auth.data.SignInMethod
import fm.here.core.features.auth.data.User
import fm.here.core.features.auth.data.toAuthError
import fm.here.core.features.auth.data.toCore
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import timber.log.Timber

/**
 * Root-level authentication state.
 * @property [user] auth state
 * @property [isSignedIn] a boolean which is set to true when the auth service is signed in
 */
class AuthManager(
    internal val authService: AuthService,
    private val buildConfig: BuildConfig,
    private val connectivityManager: ConnectivityManager,
    private val coroutineScope: CoroutineScope,
    private val environmentConfig: EnvironmentConfig,
    private val immediateDispatcher: CoroutineDispatcher,
) {
    // State

    internal val _user: MutableStateFlow<User?> =
        MutableStateFlow(authService.getCurrentUserWithUnknownSignInMethod()?.toCore())
    /**
     * Derived from _user, so it flips whenever _user is assigned null or non-null. No separate
     * write is needed to keep it consistent.
     */
    private val _isSignedIn: StateFlow<Boolean> = _user.mapState { it != null }
    /**
     * Set true only after sendEmailVerification succeeds and reset to false only in signOut. Its
     * only job is to stop the init collector from sending again.
     */
    private val _emailVerificationSent: MutableStateFlow<Boolean> = MutableStateFlow(false)

    val isSignedIn: StateFlow<Boolean>
        get() = _isSignedIn

    /**
     * Read-only view for callers, while _user stays internal so other code in the module can still
     * write it.
     */
    val user: StateFlow<User?>
        get() = _user

    // Collect / Sync

    init {
        // Logged once at construction, from the service's own flag rather than from _user.
        log.i(if (authService.isAuthenticated()) "Is signed in." else "Is signed out.")

        // Uses immediateDispatcher for this collector. Failed emissions are ignored and leave
        // _user as it was, but a successful null emission marks the user signed out. Actions also
        // write _user, so whichever write comes last wins.
        coroutineScope.launch(immediateDispatcher) {
            authService.onCurrentUser().collect { result ->
                result.onSuccess { firebaseUser -> _user.value = firebaseUser?.toCore() }
            }
        }

        // Send email verification if internet is available.

        coroutineScope.launch {
            // The gate is true only when a user exists, that user is unverified and no send has
            // succeeded. If the user is null, null == false is false, so nothing is sent while
            // signed out. With an unverified user and sent=false it yields true and triggers a
            // send; after success sent=true turns it false. collectLatest cancels an in-flight
            // send if a newer value arrives.
            combineStates(listOf(
                _user.mapState { it?.isEmailVerified == false },
                _emailVerificationSent,
            )) { (notVerified, sent) ->
                notVerified && !sent
            }.let { gate ->
                gate.gateBy(connectivityManager.hasInternet)
            }.collectLatest { shouldSend ->
                if (shouldSend) sendEmailVerification()
            }
        }
    }

    // Actions

    suspend fun signUpWithEmail(displayName: String, email: String, password: String): ResultOrError<Unit, AuthError> {
        // Runs the service call with the scope's context (its dispatcher and job) rather than the
        // caller's. Every action below that wraps its body in withContext this way uses the same
        // approach.
        return withContext(coroutineScope.coroutineContext) {
            authService.signUp(displayName, email, password)
                .fold(
                    onSuccess = { firebaseUser ->
                        _user.value = firebaseUser.toCore()
                        log.i("Signed up with email/password.")
                        ResultOrError.success(Unit)
                    },
                    onFailure = { exception ->
                        ResultOrError.failure(
                            if (exception is AuthError) {
                                // Errors that are already AuthError are returned as is and not
                                // logged. Only foreign exceptions are logged and then converted.
                                exception
                            } else {
                                log.e("Failed to signUpWithEmail/password: ${exception.message}")
                                exception.toAuthError()
                            }
                        )
                    }
                )
        }
    }

    /**
     * Email/password sign-in; on success the returned user replaces _user at once instead of
     * waiting for the service's user stream.
     */
    suspend fun signInWithEmail(email: String, password: String): ResultOrError<Unit, AuthError> {
        return withContext(coroutineScope.coroutineContext) {
            authService.signInWithEmailService(email, password)
                .fold(
                    onSuccess = { firebaseUser ->
                        _user.value = firebaseUser.toCore()
                        log.i("Signed in with email/password.")
                        ResultOrError.success(Unit)
                    },
                    onFailure = { exception ->
                        ResultOrError.failure(
                            if (exception is AuthError) {
                                exception
                            } else {
                                log.e("Failed to signInWithEmail/password: ${exception.message}")
                                exception.toAuthError()
                            }
                        )
                    }
                )
        }
    }

    /**
     * This overload is chosen by the HttpsUrl parameter type; the URL string is wrapped in
     * EmailLink before it reaches the service.
     */
    suspend fun signInWithEmail(email: String, link: HttpsUrl): ResultOrError<Unit, AuthError> {
        return withContext(coroutineScope.coroutineContext) {
            authService.signInWithEmailService(email, EmailLink(link.stringValue))
                .fold(
                    onSuccess = { firebaseUser ->
                        _user.value = firebaseUser.toCore()
                        log.i("Signed in with email link.")
                        ResultOrError.success(Unit)
                    },
                    onFailure = { exception ->
                        ResultOrError.failure(
                            if (exception is AuthError) {
                                exception
                            } else {
                                log.e("Failed to signInWithEmail/link: ${exception.message}")
                                exception.toAuthError()
                            }
                        )
                    }
                )
        }
    }

    /**
     * Google sign-in with a token obtained elsewhere; the success and failure handling matches the
     * email variants.
     */
    suspend fun signInWithGoogle(googleToken: String): ResultOrError<Unit, AuthError> {
        return withContext(coroutineScope.coroutineContext) {
            authService.signInWithGoogleService(googleToken)
                .fold(
                    onSuccess = { firebaseUser ->
                        _user.value = firebaseUser.toCore()
                        log.i("Signed in with Google.")
                        ResultOrError.success(Unit)
                    },
                    onFailure = { exception ->
                        ResultOrError.failure(
                            if (exception is AuthError) {
                                exception
                            } else {
                                log.e("Failed to signInWithGoogle: ${exception.message}")
                                exception.toAuthError()
                            }
                        )
                    }
                )
        }
    }

    /**
     * Two stages: verifyPhoneNumber yields a credential, and signIn uses it. getOrThrow turns a
     * failed signIn result into an exception that mapCatching catches, so both kinds of failure
     * reach one onFailure. _user is not assigned here; it changes only if the service's user
     * stream emits.
     */
    suspend fun signInWithPhone(
        phoneNumber: String,
        activity: Activity,
        verificationTimeoutSeconds: Int,
        onVerificationCodeSent: (verificationId: String, resendVerificationCodeCallback: () -> Unit) -> Unit,
    ): ResultOrError<Unit, AuthError> {
        return withContext(coroutineScope.coroutineContext) {
            authService.verifyPhoneNumber(
                phoneNumber,
                activity,
                verificationTimeoutSeconds,
                onVerificationCodeSent
            ).mapCatching { authCredential ->
                authService.signIn(authCredential)
                    .getOrThrow()
            }.fold(
                onSuccess = {
                    log.i("Signed in with phone.")
                    ResultOrError.success(Unit)
                },
                onFailure = { exception ->
                    ResultOrError.failure(
                        if (exception is AuthError) {
                            exception
                        } else {
                            log.e("Failed to signInWithPhone: ${exception.message}")
                            exception.toAuthError()
                        }
                    )
                }
            )
        }
    }

    /**
     * Second path for phone sign-in, taking the verification id passed to onVerificationCodeSent
     * plus the code the user entered.
     */
    suspend fun signInWithPhone(verificationId: String, verificationCode: String): ResultOrError<Unit, AuthError> {
        return withContext(coroutineScope.coroutineContext) {
            authService.signInWithPhoneService(verificationId, verificationCode)
                .fold(
                    onSuccess = { firebaseUser ->
                        _user.value = firebaseUser.toCore()
                        log.i("Signed in with phone number.")
                        ResultOrError.success(Unit)
                    },
                    onFailure = { exception ->
                        ResultOrError.failure(
                            if (exception is AuthError) {
                                exception
                            } else {
                                log.e("Failed to signInWithPhone: ${exception.message}")
                                exception.toAuthError()
                            }
                        )
                    }
                )
        }
    }

    /**
     * Same credential chain as phone sign-in, but the credential is linked to the current account,
     * and the returned user is written to _user.
     */
    suspend fun linkPhone(
        phoneNumber: String,
        activity: Activity,
        verificationTimeoutSeconds: Int,
        onVerificationCodeSent: (verificationId: String, resendVerificationCodeCallback: () -> Unit) -> Unit,
    ): ResultOrError<Unit, AuthError> {
        return withContext(coroutineScope.coroutineContext) {
            authService.verifyPhoneNumber(
                phoneNumber,
                activity,
                verificationTimeoutSeconds,
                onVerificationCodeSent
            ).mapCatching { authCredential ->
                authService.link(authCredential)
                    .getOrThrow()
            }.fold(
                onSuccess = { firebaseUser ->
                    _user.value = firebaseUser.toCore()
                    log.i("Linked phone number.")
                    ResultOrError.success(Unit)
                },
                onFailure = { exception ->
                    ResultOrError.failure(
                        if (exception is AuthError) {
                            exception
                        } else {
                            log.e("Failed to linkPhone: ${exception.message}")
                            exception.toAuthError()
                        }
                    )
                }
            )
        }
    }

    /**
     * Links using a verification id from onVerificationCodeSent and a user-entered code, instead
     * of running verification here.
     */
    suspend fun linkPhone(verificationId: String, verificationCode: String): ResultOrError<Unit, AuthError> {
        return withContext(coroutineScope.coroutineContext) {
            authService.linkPhoneService(verificationId, verificationCode)
                .fold(
                    onSuccess = { firebaseUser ->
                        _user.value = firebaseUser.toCore()
                        log.i("Linked phone number.")
                        ResultOrError.success(Unit)
                    },
                    onFailure = { exception ->
                        ResultOrError.failure(
                            if (exception is AuthError) {
                                exception
                            } else {
                                log.e("Failed to linkPhone: ${exception.message}")
                                exception.toAuthError()
                            }
                        )
                    }
                )
        }
    }

    /**
     * Only asks the service to send the reset email; user state is untouched on either outcome.
     */
    suspend fun sendEmailPasswordReset(email: String): ResultOrError<Unit, AuthError> {
        return withContext(coroutineScope.coroutineContext) {
            authService.sendEmailPasswordReset(email)
                .fold(
                    onSuccess = {
                        log.i("Email password reset sent.")
                        ResultOrError.success(Unit)
                    },
                    onFailure = { exception ->
                        ResultOrError.failure(
                            if (exception is AuthError) {
                                exception
                            } else {
                                log.e("Failed to sendEmailPasswordReset: ${exception.message}")
                                exception.toAuthError()
                            }
                        )
                    }
                )
        }
    }

    /**
     * Returns only a Boolean, so callers get no AuthError. A success sets the sent flag, which
     * closes the init gate. A failure leaves the flag false, so the gate can trigger again when
     * its inputs change.
     */
    suspend fun sendEmailVerification(): Boolean {
        return withContext(coroutineScope.coroutineContext) {
            authService.sendEmailVerification()
                .onSuccess {
                    log.i("Email verification sent.")
                    _emailVerificationSent.value = true
                }
                .onFailure { exception ->
                    log.e("Failed to sendEmailVerification: ${exception.message}")
                }
                .isSuccess
        }
    }

    suspend fun sendSignInLinkToEmail(email: String): ResultOrError<Unit, AuthError> {
        return withContext(coroutineScope.coroutineContext) {
            // A null URL means the current environment has no email-link target. The failure is
            // returned without calling the service, with a message built from the build type and
            // environment name.
            val signInWithEmailLinkUrl = environmentConfig.signInWithEmailLinkUrl
            when (signInWithEmailLinkUrl) {
                null -> {
                    val debugStr = if (buildConfig.isDebug) "Debug" else "Release"
                    ResultOrError.failure(
                        AuthError.Unsupported("$debugStr app does not support Email Links in ${environmentConfig.displayName}")
                    )
                }
                else -> {
                    // Unlike the other actions, this logs every failure, including ones that are
                    // already AuthError, before mapping them.
                    authService.sendSignInLinkToEmail(email, signInWithEmailLinkUrl.stringValue)
                        .onSuccess { log.i("Email link sent.") }
                        .onFailure { exception ->
                            log.e("Failed to sendSignInLinkToEmail: ${exception.message}")
                        }
                        .fold(
                            onSuccess = { value -> ResultOrError.success(value) },
                            onFailure = { t ->
                                ResultOrError.failure(
                                    when (t) {
                                        is AuthError -> t
                                        else -> t.toAuthError()
                                    }
                                )
                            }
                        )
                }
            }
        }
    }

    /**
     * Not suspend, so it runs on the caller's thread; a failed check is logged and treated as
     * false.
     */
    fun isSignInWithEmailLink(url: HttpsUrl): Boolean {
        return authService.isSignInWithEmailLink(url.stringValue)
            .onFailure { exception ->
                log.e("Failed to isSignInWithEmailLink: ${exception.message}")
            }
            .getOrDefault(false)
    }

    /**
     * Returns a plain Result rather than ResultOrError, and the error is not converted. toSet
     * drops duplicate methods after mapping.
     */
    suspend fun getSignInMethods(email: String): Result<Set<SignInMethod>> {
        return withContext(coroutineScope.coroutineContext) {
            authService.fetchSignInMethodsForEmail(email)
                .onFailure { exception ->
                    log.e("Failed to getSignInMethods: ${exception.message}")
                }
                .map { methods -> methods.map { it.toCore() }.toSet() }
        }
    }

    /**
     * The service is signed out before local state is cleared. Resetting the sent flag lets the
     * next unverified user receive a verification email.
     */
    suspend fun signOut() {
        withContext(coroutineScope.coroutineContext) {
            authService.signOut()
            _user.value = null
            _emailVerificationSent.value = false
            log.i("Signed out.")
        }
    }

    /**
     * The only action not wrapped in withContext, so the service call runs in the caller's
     * context.
     */
    suspend fun unlinkPhone(): ResultOrError<Unit, AuthError> {
        return authService.unlinkPhone()
            .fold(
                onSuccess = { firebaseUser ->
                    _user.value = firebaseUser.toCore()
                    log.i("Unlinked phone.")
                    ResultOrError.success(Unit)
                },
                onFailure = { exception ->
                    ResultOrError.failure(
                        if (exception is AuthError) {
                            exception
                        } else {
                            log.e("Failed to unlinkPhone: ${exception.message}")
                            exception.toAuthError()
                        }
                    )
                }
            )
    }

    /**
     * withContext yields the service's Result; the failure log and isSuccess run afterwards in the
     * caller's context.
     */
    suspend fun setDisplayName(displayName: String): Boolean {
        return withContext(coroutineScope.coroutineContext) {
            authService.setDisplayName(displayName)
        }.onFailure { exception ->
            log.e("Failed to setDisplayName: ${exception.message}")
        }.isSuccess
    }

    /**
     * signOut runs only after the account deletion succeeds, and signOut moves back into the scope
     * context itself. A failed delete is logged and leaves the user signed in.
     */
    suspend fun deleteAccountAndSignOut(): Boolean {
        return withContext(coroutineScope.coroutineContext) {
            authService.deleteAccount()
        }.onSuccess {
            signOut()
        }.onFailure { exception ->
            log.e("Failed to deleteAccount: ${exception.message}")
        }.isSuccess
    }

    companion object {
        const val MIN_PASSWORD_LENGTH: Int = 8

        /**
         * The getter calls Timber.tag on every access, so each log.i or log.e call through it
         * carries the tag.
         */
        internal val log: Timber.Tree
            get() = Timber.tag("AuthManager")
    }
}
