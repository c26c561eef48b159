/*
 * Serializable payload carrying only an identifier string, with no other fields.
 */
package fm.here.api.features.auth.service

import kotlinx.serialization.Serializable

@Serializable
class LocalResetRequest(
    val identifier: String
)
