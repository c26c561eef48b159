/*
 * Serializable analytics event with serial name "Enable Group Notifications", carrying only the
 * group's id.
 */
package fm.here.analytics.data

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
@SerialName("Enable Group Notifications")
data class GroupNotificationsEnabled(
    @SerialName("groupId") val groupId: String,
)
