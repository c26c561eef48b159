/*
 * Serializable result of a profile search: a success flag plus the matched profiles.
 */
package fm.here.api.features.social.service

import kotlinx.serialization.Serializable

@Serializable
class LocalSearchResponse(
    val success: Boolean,
    val profiles: List<LocalSearchProfile>,
)
