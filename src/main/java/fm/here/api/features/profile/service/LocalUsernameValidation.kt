/*
 * Pairs an optional message with an optional typed username failure.
 */
package fm.here.api.features.profile.service

data class LocalUsernameValidation(
    val message: String?,
    val failure: LocalUsernameFailure? = null,
)
