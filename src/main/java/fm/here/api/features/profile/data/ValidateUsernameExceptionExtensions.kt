/*
 * Maps ApiException to Invalid, passing its apiError as the user message, and wraps any other
 * throwable as Unexpected.
 */
package fm.here.api.features.profile.data

import fm.here.api.util.ApiException

fun Throwable.toValidateUsernameException(): ValidateUsernameException {
    return when {
        this is ApiException -> ValidateUsernameException.Invalid(userMessage = apiError)
        else -> ValidateUsernameException.Unexpected(cause = this)
    }
}
