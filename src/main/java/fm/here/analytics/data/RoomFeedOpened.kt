/*
 * Serializable type with serial name "Open Feed"; its user count is encoded under the key
 * userCount.
 */
package fm.here.analytics.data

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@SerialName("Open Feed")
@Serializable
data class RoomFeedOpened(
    @SerialName("userCount") val presentUserCount: Int
)
