/*
 * Serializable payload holding one reaction string, with the serial name "Chat Head Reaction".
 */
package fm.here.analytics.data

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
@SerialName(value = "Chat Head Reaction")
data class RoomReactionSent(
    val reaction: String,
)
