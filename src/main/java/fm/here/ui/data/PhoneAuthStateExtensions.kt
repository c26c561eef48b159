/*
 * Maps a PhoneAuthState to UI flags and its current error by checking its subtype; each property
 * reads only the receiver.
 */
package fm.here.ui.data

import fm.here.core.features.auth.data.AuthError
import fm.here.ui.data.PhoneAuthState.Complete
import fm.here.ui.data.PhoneAuthState.InProgress.Authenticating
import fm.here.ui.data.PhoneAuthState.InProgress.VerificationCodeSent

/**
 * Only VerificationCodeSent can yield true; every other state yields false.
 */
val PhoneAuthState.canResendVerificationCode: Boolean
    get() = (this as? VerificationCodeSent)?.canResend ?: false

val PhoneAuthState.isInProgress: Boolean
    get() = this is PhoneAuthState.InProgress

val PhoneAuthState.isAuthenticating: Boolean
    get() = this is Authenticating

/**
 * Succeeded still shows the code, while Initiated and Failed hide it.
 */
val PhoneAuthState.canShowVerificationCode: Boolean
    get() = when (this) {
        is VerificationCodeSent -> true

        is Authenticating -> true

        is Complete.Succeeded -> true

        else -> false
    }

/**
 * Authenticating yields null even if the preceding VerificationCodeSent had an error.
 */
val PhoneAuthState.errorOrNull: AuthError?
    get() = when (this) {
        is VerificationCodeSent -> error
        is Complete.Failed -> error
        else -> null
    }
