/*
 * Sign-in methods the app recognises, with UNKNOWN as the fallback.
 */
package fm.here.api.features.auth.data

enum class SignInMethod {
    APPLE,
    EMAIL_LINK,
    EMAIL_PASSWORD,
    GOOGLE,
    PHONE,
    UNKNOWN,
}
