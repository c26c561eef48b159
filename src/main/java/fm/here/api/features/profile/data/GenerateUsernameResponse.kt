/*
 * Reply whose one field is a non-null username.
 */
package fm.here.api.features.profile.data

import kotlinx.serialization.Serializable

@Serializable
data class GenerateUsernameResponse(
    val username: String,
)
