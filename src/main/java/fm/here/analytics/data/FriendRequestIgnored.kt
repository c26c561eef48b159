/*
 * Serializable event recording a requester id and source, serialized as "Friend Request Ignored".
 */
package fm.here.analytics.data

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
@SerialName("Friend Request Ignored")
data class FriendRequestIgnored(val requesterId: String, val source: String)
