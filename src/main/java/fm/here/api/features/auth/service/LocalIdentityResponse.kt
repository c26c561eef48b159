package fm.here.api.features.auth.service

import kotlinx.serialization.Serializable

/**
 * Reply of local-auth/me; a missing field reads as a failed or blank identity.
 */
@Serializable
class LocalIdentityResponse(
    val success: Boolean = false,
    val uid: String = ""
)
