/*
 * Plain data class, not serializable, pairing a LocalPerson with its online flag.
 */
package fm.here.api.features.social.service

data class LocalFriend(
    val person: LocalPerson,
    val online: Boolean,
)
