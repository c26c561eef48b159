/*
 * Serializable wrapper that decodes a response body holding a list of friendships.
 */
package fm.here.api.features.friends.data

import kotlinx.serialization.Serializable

@Serializable
data class FriendsListResponse(
    val friends: List<Friendship>,
)
