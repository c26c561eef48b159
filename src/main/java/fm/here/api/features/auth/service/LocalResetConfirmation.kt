/*
 * Serializable payload carrying an identifier, a code and a new password.
 */
package fm.here.api.features.auth.service

import kotlinx.serialization.Serializable

@Serializable
class LocalResetConfirmation(
    val identifier: String,
    val code: String,
    val newPassword: String
)
