/*
 * Maps each sign-in method one-to-one, by the constant of the same name, between the api enum and
 * this core enum.
 */
package fm.here.core.features.auth.data

import fm.here.api.features.auth.data.SignInMethod as ApiSignInMethod

/**
 * Both whens cover every constant with no else branch, so a constant added to either enum fails
 * compilation until it is mapped here.
 */
fun ApiSignInMethod.toCore(): SignInMethod = when (this) {
    ApiSignInMethod.APPLE -> SignInMethod.APPLE
    ApiSignInMethod.EMAIL_LINK -> SignInMethod.EMAIL_LINK
    ApiSignInMethod.EMAIL_PASSWORD -> SignInMethod.EMAIL_PASSWORD
    ApiSignInMethod.GOOGLE -> SignInMethod.GOOGLE
    ApiSignInMethod.PHONE -> SignInMethod.PHONE
    ApiSignInMethod.UNKNOWN -> SignInMethod.UNKNOWN
}

fun SignInMethod.toApi(): ApiSignInMethod = when (this) {
    SignInMethod.APPLE -> ApiSignInMethod.APPLE
    SignInMethod.EMAIL_LINK -> ApiSignInMethod.EMAIL_LINK
    SignInMethod.EMAIL_PASSWORD -> ApiSignInMethod.EMAIL_PASSWORD
    SignInMethod.GOOGLE -> ApiSignInMethod.GOOGLE
    SignInMethod.PHONE -> ApiSignInMethod.PHONE
    SignInMethod.UNKNOWN -> ApiSignInMethod.UNKNOWN
}
