/*
 * Serializable reply holding a success flag, a token string and a LocalAuthUser.
 */
package fm.here.api.features.auth.service

import kotlinx.serialization.Serializable

@Serializable
class LocalSessionResponse(
    val success: Boolean,
    val token: String,
    val user: LocalAuthUser
)
