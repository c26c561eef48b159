/*
 * Four friend-request states, serialized by a nested EnumSerialNameSerializer subclass.
 */
package fm.here.api.features.friends.data

import fm.here.api.serializer.EnumSerialNameSerializer
import kotlinx.serialization.Serializable

@Serializable(with = FriendRequestStatus.Serializer::class)
enum class FriendRequestStatus {
    Pending,
    Approved,
    Ignored,
    Unknown;

    /**
     * Unknown is handed to the base serializer as its second constructor argument.
     */
    internal object Serializer : EnumSerialNameSerializer<FriendRequestStatus>(FriendRequestStatus::class, Unknown)
}
