/*
 * Serializable payload pairing an email with a password, both plain strings.
 */
package fm.here.api.features.auth.service

import kotlinx.serialization.Serializable

@Serializable
class LocalSignupRequest(
    val email: String,
    val password: String
)
