/*
 * Sign-in input as a closed set: an email/password pair or a wrapped Firebase credential.
 */
package fm.here.api.features.auth.data

import com.google.firebase.auth.AuthCredential as FirebaseAuthCredential

sealed class AuthCredential {
    class EmailPassword(val identifier: String, val password: String) : AuthCredential()
    class Provider(val firebaseAuthCredential: FirebaseAuthCredential) : AuthCredential()
}
