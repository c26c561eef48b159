package fm.here.api.features.friends.data

import fm.here.api.serializer.UserIdSerializer
import fm.here.base.data.UserId
import kotlinx.serialization.Serializable

/**
 * The request body to add a friend.
 *
 * @property receiver The user id of the user to add as a friend.
 */
@Serializable
data class AddFriendBody(
    @Serializable(with = UserIdSerializer::class) val receiver: UserId,
)
