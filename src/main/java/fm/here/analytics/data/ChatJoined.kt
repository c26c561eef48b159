/*
 * Serializable record of a joined chat's id and member count, with the serial name "Chat - Join".
 */
package fm.here.analytics.data

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
@SerialName("Chat - Join")
public data class ChatJoined(
    val chatId: String,
    val memberCount: Int,
)
