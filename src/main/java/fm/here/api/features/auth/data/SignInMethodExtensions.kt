/*
 * Translates Firebase provider id strings into SignInMethod values, one at a time or over a
 * provider list.
 */
package fm.here.api.features.auth.data

import com.google.firebase.auth.UserInfo

fun String.toSignInMethod(): SignInMethod {
    return when (this) {
        "apple.com" -> SignInMethod.APPLE
        "google.com" -> SignInMethod.GOOGLE
        "phone" -> SignInMethod.PHONE
        "password" -> SignInMethod.EMAIL_PASSWORD
        "emailLink" -> SignInMethod.EMAIL_LINK
        else -> SignInMethod.UNKNOWN
    }
}

/**
 * For example, ids apple.com, password and firebase with current APPLE give {EMAIL_PASSWORD}, and
 * all unrecognised ids collapse into one UNKNOWN entry.
 */
fun List<UserInfo>.toLinkedSignInMethods(currentSignInMethod: SignInMethod): Set<SignInMethod> {
    return asSequence()
        .map { it.providerId }
        // "firebase" is the umbrella provider entry, not a real sign-in method
        .filter { it != "firebase" }
        .map { it.toSignInMethod() }
        .filter { it != currentSignInMethod }
        .toSet()
}
