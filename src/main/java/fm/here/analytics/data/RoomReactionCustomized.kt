/*
 * Serializable payload holding one reaction string, with the serial name "Customize reaction".
 */
package fm.here.analytics.data

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
@SerialName(value = "Customize reaction")
data class RoomReactionCustomized(
    val reaction: String,
)
