/*
 * Maps the sealed credential to a SignInMethod and to a Firebase credential; both when expressions
 * cover every subtype, so a new subtype must be handled in both.
 */
package fm.here.api.features.auth.data

import com.google.firebase.auth.EmailAuthProvider
import com.google.firebase.auth.AuthCredential as FirebaseAuthCredential

val AuthCredential.signInMethod: SignInMethod
    get() {
        return when (this) {
            is AuthCredential.EmailPassword -> SignInMethod.EMAIL_PASSWORD
            is AuthCredential.Provider -> {
                // A provider whose method string maps to UNKNOWN throws IllegalStateException
                // through check instead of returning UNKNOWN.
                firebaseAuthCredential.signInMethod.toSignInMethod()
                    .also { signInMethod ->
                        check(signInMethod != SignInMethod.UNKNOWN) {
                            "Unexpected auth provider: ${firebaseAuthCredential.provider}"
                        }
                    }
            }
        }
    }

fun AuthCredential.toFirebaseCredential(): FirebaseAuthCredential {
    return when (this) {
        is AuthCredential.EmailPassword -> EmailAuthProvider.getCredential(identifier, password)
        is AuthCredential.Provider -> firebaseAuthCredential
    }
}
