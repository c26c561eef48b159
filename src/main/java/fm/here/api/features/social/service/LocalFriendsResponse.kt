/*
 * Serializable payload with a success flag and three LocalPersonDto lists; input lacking hasMore
 * decodes it as false.
 */
package fm.here.api.features.social.service

import kotlinx.serialization.Serializable

@Serializable
class LocalFriendsResponse(
    val success: Boolean,
    val friends: List<LocalPersonDto>,
    val incoming: List<LocalPersonDto>,
    val outgoing: List<LocalPersonDto>,
    val hasMore: Boolean = false,
)
