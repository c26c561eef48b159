/*
 * Serializable search result whose JSON key "profiles" maps to users; an absent key decodes to
 * null.
 */
package fm.here.api.features.profile.data

import fm.here.api.data.UserSummary
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class UserSearchResponse(
    @SerialName("profiles")
    val users: List<UserSummary>? = null,
)
