/*
 * Completes a suspended phone-number verification by resuming a continuation with either a
 * provider credential or the error Firebase reports. When a code is sent, the caller receives the
 * verification id and a resend action that restarts verification with the same number, activity,
 * timeout and force-resending token. An atomic flag lets the continuation resume at most once,
 * because a continuation may be resumed only once.
 */
package fm.here.api.features.auth.service

import android.app.Activity
import com.google.firebase.FirebaseException
import com.google.firebase.auth.PhoneAuthCredential
import com.google.firebase.auth.PhoneAuthOptions
import com.google.firebase.auth.PhoneAuthProvider
import fm.here.api.features.auth.data.AuthCredential
import kotlin.coroutines.Continuation
import kotlin.coroutines.resume
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicBoolean

private class PhoneVerificationCallbacks(
    private val onVerificationCodeSent: (
        verificationId: String,
        resendCode: () -> Unit,
    ) -> Unit,
    private val phoneNumber: String,
    private val activity: Activity,
    private val verificationTimeoutSeconds: Int,
    private val continuation: Continuation<Result<AuthCredential>>,
) : PhoneAuthProvider.OnVerificationStateChangedCallbacks() {
    /**
     * Set by whichever of completion or failure fires first; any later result is ignored.
     */
    private val resumed = AtomicBoolean(false)
    override fun onCodeSent(
        verificationId: String,
        forceResendingToken: PhoneAuthProvider.ForceResendingToken,
    ) {
        // The resend action passes this same object as the callbacks, so a resent code or result
        // reports back through the same continuation.
        onVerificationCodeSent(verificationId) {
            PhoneAuthProvider.verifyPhoneNumber(
                PhoneAuthOptions.newBuilder()
                    .setPhoneNumber(phoneNumber)
                    .setActivity(activity)
                    .setTimeout(verificationTimeoutSeconds.toLong(), TimeUnit.SECONDS)
                    .setCallbacks(this)
                    .setForceResendingToken(forceResendingToken)
                    .build(),
            )
        }
    }

    override fun onVerificationCompleted(credential: PhoneAuthCredential) {
        if (resumed.compareAndSet(false, true)) {
            continuation.resume(Result.success(AuthCredential.Provider(credential)))
        }
    }

    override fun onVerificationFailed(error: FirebaseException) {
        if (resumed.compareAndSet(false, true)) {
            continuation.resume(Result.failure(error))
        }
    }
}
