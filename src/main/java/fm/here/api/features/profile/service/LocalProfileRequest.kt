/*
 * Serializable request holding a document path, such as "userProfiles/<id>".
 */
package fm.here.api.features.profile.service

import kotlinx.serialization.Serializable

@Serializable
class LocalProfileRequest(
    val path: String,
)
