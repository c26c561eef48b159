/*
 * Friend request states used by core code, with Unknown as fallback.
 */
package fm.here.core.features.friends.data

enum class FriendRequestStatus {
    Pending,
    Approved,
    Ignored,
    Unknown
}
