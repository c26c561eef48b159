/*
 * Serializable event recording a requester id and source, serialized as "Friend Request Accepted".
 */
package fm.here.analytics.data

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
@SerialName("Friend Request Accepted")
data class FriendRequestAccepted(val requesterId: String, val source: String)
