/*
 * Holds the single success flag decoded from a profile patch reply.
 */
package fm.here.api.features.profile.service

import kotlinx.serialization.Serializable

@Serializable
class LocalProfilePatchResponse(
    val success: Boolean,
)
