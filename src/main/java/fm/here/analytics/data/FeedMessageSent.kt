/*
 * Serializable event holding a room id, named "Send Feed Message" when serialized.
 */
package fm.here.analytics.data

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
@SerialName("Send Feed Message")
data class FeedMessageSent(val roomId: String)
