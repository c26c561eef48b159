package fm.here.api.features.auth.service

import kotlinx.serialization.Serializable

/**
 * The identifier is an email address or a username.
 */
@Serializable
class LocalLoginRequest(
    val identifier: String,
    val password: String
)
