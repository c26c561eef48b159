/*
 * Serializable record of a friend request between a receiver and a requester, with both user IDs
 * encoded through UserIdSerializer.
 */
package fm.here.api.features.friends.data

import fm.here.api.serializer.UserIdSerializer
import fm.here.base.data.UserId
import kotlinx.serialization.Serializable

@Serializable
data class FriendRequest(
    @Serializable(with = UserIdSerializer::class)
    val receiver: UserId,
    @Serializable(with = UserIdSerializer::class)
    val requester: UserId,
    @Serializable(with = FriendRequestStatus.Serializer::class)
    val status: FriendRequestStatus
)
