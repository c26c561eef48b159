/*
 * Serializable analytics event with serial name "Disable Group Notifications", carrying only the
 * group's id.
 */
package fm.here.analytics.data

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
@SerialName("Disable Group Notifications")
data class GroupNotificationsDisabled(
    @SerialName("groupId") val groupId: String,
)
