/*
 * Decodes the friend-suggestion response, reading its "suggestedFriends" JSON array into a list of
 * SuggestedFriend entries.
 */
package fm.here.api.features.friends.data

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class SuggestFriendsResponse(
    @SerialName("suggestedFriends")
    val suggestions: List<SuggestedFriend>,
)
