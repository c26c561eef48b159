package fm.here.api.features.auth.service

import com.google.firebase.auth.EmailAuthProvider
import com.google.firebase.auth.GoogleAuthProvider
import com.google.firebase.auth.PhoneAuthProvider
import fm.here.api.features.auth.data.AuthCredential
import fm.here.api.features.auth.data.User

/** Extension function to sign in to the authentication service with email and password. */
suspend fun AuthService.signInWithEmail(
    email: String,
    password: String,
): Result<User> = signIn(AuthCredential.EmailPassword(email, password))

/** Extension function to sign in to the authentication service with email link. */
suspend fun AuthService.signInWithEmail(
    email: String,
    link: EmailLink,
): Result<User> = signIn(AuthCredential.Provider(EmailAuthProvider.getCredentialWithLink(email, link.value)))

/** Extension function to sign in to the authentication service with Google ID token. */
suspend fun AuthService.signInWithGoogle(googleIdToken: String): Result<User> =
    signIn(AuthCredential.Provider(GoogleAuthProvider.getCredential(googleIdToken, null)))

/** Extension function to sign in to the authentication service with a phone verification ID and code. */
suspend fun AuthService.signInWithPhone(
    verificationId: String,
    verificationCode: String,
): Result<User> = signIn(AuthCredential.Provider(PhoneAuthProvider.getCredential(verificationId, verificationCode)))

/** Extension function to link phone number to authenticated user. */
suspend fun AuthService.linkPhone(
    verificationId: String,
    verificationCode: String,
): Result<User> = link(AuthCredential.Provider(PhoneAuthProvider.getCredential(verificationId, verificationCode)))
