/*
 * Failures from username validation: Invalid carries a user-facing message, while Unexpected wraps
 * any other error and leaves its own message null.
 */
package fm.here.api.features.profile.data

sealed class ValidateUsernameException(
    message: String? = null,
    cause: Throwable? = null
) : Exception(message, cause) {
    class Invalid(val userMessage: String?) : ValidateUsernameException(
        message = "Invalid username.",
    )

    class Unexpected(cause: Throwable) : ValidateUsernameException(
        cause = cause,
    )
}
