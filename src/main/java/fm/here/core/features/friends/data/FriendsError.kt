/*
 * Errors the friends feature reports; fetch failure is the sole case.
 */
package fm.here.core.features.friends.data

sealed class FriendsError {
    data object FailedToFetch : FriendsError()
}
