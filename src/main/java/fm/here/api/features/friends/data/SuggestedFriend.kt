/*
 * Pairs a suggested user's profile summary with the reasons for the suggestion, read from the
 * "profile" and "suggestionReasons" JSON keys.
 */
package fm.here.api.features.friends.data

import fm.here.api.data.UserSummary
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class SuggestedFriend(
    @SerialName("profile") val user: UserSummary,
    @SerialName("suggestionReasons") val reasons: List<SuggestionSource>,
)
