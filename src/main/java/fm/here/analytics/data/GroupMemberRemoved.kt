/*
 * Serializable record "Remove Group Member" holding a group id and count.
 */
package fm.here.analytics.data

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
@SerialName("Remove Group Member")
data class GroupMemberRemoved(
    val groupId: String,
    @SerialName("memberCount") val priorCount: Int,
)
