/*
 * Sign-in methods, each with a canSignInWithEmailLink flag.
 */
package fm.here.core.features.auth.data

enum class SignInMethod(val canSignInWithEmailLink: Boolean) {
    APPLE(true),
    EMAIL_LINK(true),
    EMAIL_PASSWORD(true),
    GOOGLE(true),
    PHONE(false),
    UNKNOWN(false)
}
