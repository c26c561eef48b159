/*
 * Serializable request body carrying the single username to validate.
 */
package fm.here.api.features.profile.data

import kotlinx.serialization.Serializable

@Serializable
data class ValidateUsernameRequest(
    val username: String
)
