/*
 * Bundles friends, incoming and outgoing person lists with a hasMore flag.
 */
package fm.here.api.features.social.service

data class LocalFriends(
    val friends: List<LocalFriend>,
    val incoming: List<LocalPerson>,
    val outgoing: List<LocalPerson>,
    val hasMore: Boolean,
)
