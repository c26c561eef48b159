/*
 * Serializable record of a created chat's id and vibe id, with the serial name "Chat - Create".
 */
package fm.here.analytics.data

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
@SerialName("Chat - Create")
public data class ChatCreated(
    val chatId: String,
    val vibeId: String,
)
