/*
 * Maps the API friend request status to the core enum, value for value.
 */
package fm.here.core.features.friends.data

/**
 * The when has no else branch, so an added API value stops compilation until mapped.
 */
fun fm.here.api.features.friends.data.FriendRequestStatus.toCore() = when (this) {
    fm.here.api.features.friends.data.FriendRequestStatus.Pending -> FriendRequestStatus.Pending
    fm.here.api.features.friends.data.FriendRequestStatus.Approved -> FriendRequestStatus.Approved
    fm.here.api.features.friends.data.FriendRequestStatus.Ignored -> FriendRequestStatus.Ignored
    fm.here.api.features.friends.data.FriendRequestStatus.Unknown -> FriendRequestStatus.Unknown
}
