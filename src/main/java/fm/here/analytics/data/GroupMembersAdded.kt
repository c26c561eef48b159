/*
 * Serializable analytics event for members added to a group; addedCount is written under the key
 * "count", next to priorCount.
 */
package fm.here.analytics.data

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
@SerialName("Add Group Members")
data class GroupMembersAdded(
    @SerialName("groupId") val groupId: String,
    @SerialName("count") val addedCount: Int,
    @SerialName("priorCount") val priorCount: Int,
)
