/*
 * Enumerates five states of a sent friend request, NotFriends through Friends.
 */
package fm.here.ui.features.friends

enum class SentRequestStatus { NotFriends, Sending, Sent, Failed, Friends }
