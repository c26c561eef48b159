/*
 * Wraps a profile patch so its JSON sits under a profilePatch key.
 */
package fm.here.api.features.profile.service

import kotlinx.serialization.Serializable

@Serializable
class LocalProfilePatchRequest(
    val profilePatch: LocalProfilePatch,
)
