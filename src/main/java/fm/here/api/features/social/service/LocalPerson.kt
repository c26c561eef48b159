/*
 * Value holder for a person's id, with nullable name, username and avatar.
 */
package fm.here.api.features.social.service

data class LocalPerson(
    val id: String,
    val name: String?,
    val username: String?,
    val avatarUrl: String?
)
