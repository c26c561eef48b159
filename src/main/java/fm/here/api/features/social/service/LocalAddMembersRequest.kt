/*
 * kotlinx-serializable payload carrying a list of user ID strings.
 */
package fm.here.api.features.social.service

import kotlinx.serialization.Serializable

@Serializable
class LocalAddMembersRequest(
    val userIds: List<String>,
)
