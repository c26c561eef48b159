/*
 * Serializable data record holding chat type and reaction text, serialized under the name "Add
 * Reaction".
 */
package fm.here.analytics.data

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
@SerialName("Add Reaction")
data class MessageReactionAddedEmoji(
    val chatType: String,
    val reaction: String,
)
