/*
 * Serializable body carrying only a requester's user ID, encoded through UserIdSerializer.
 */
package fm.here.api.features.friends.data

import fm.here.api.serializer.UserIdSerializer
import fm.here.base.data.UserId
import kotlinx.serialization.Serializable

@Serializable
data class FriendRequestReplyBody(
    @Serializable(with = UserIdSerializer::class)
    val requester: UserId
)
