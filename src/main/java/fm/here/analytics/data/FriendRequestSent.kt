/*
 * Analytics event payload with serial name "Friend Request Sent", holding receiver id and source.
 */
package fm.here.analytics.data

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
@SerialName("Friend Request Sent")
data class FriendRequestSent(val receiverId: String, val source: String)
