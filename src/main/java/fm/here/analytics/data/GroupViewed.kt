/*
 * Serializable payload for a group view: id, member count, nullable online count.
 */
package fm.here.analytics.data

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
@SerialName("View Group")
data class GroupViewed(
    val groupId: String,
    val memberCount: Int,
    val onlineMemberCount: Int?
)
