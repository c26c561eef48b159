/*
 * Turns any throwable into FailedToFetch, whatever its type or message.
 */
package fm.here.core.features.friends.data

fun Throwable.toFriendsError(): FriendsError = FriendsError.FailedToFetch
