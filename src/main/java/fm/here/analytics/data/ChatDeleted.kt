/*
 * Serializable record of a deleted chat's id and member count, with the serial name "Chat -
 * Delete".
 */
package fm.here.analytics.data

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
@SerialName("Chat - Delete")
public data class ChatDeleted(
    val chatId: String,
    val memberCount: Int,
)
