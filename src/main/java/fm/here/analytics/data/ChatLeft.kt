/*
 * Serializable record of leaving a chat, tagged by its serial name.
 */
package fm.here.analytics.data

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
@SerialName("Chat - Leave")
data class ChatLeft(
    val chatId: String,
    val memberCount: Int,
)
