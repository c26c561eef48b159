/*
 * Serializable class named "Blaster" whose only encoded field is the reaction string.
 */
package fm.here.analytics.data

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
@SerialName("Blaster")
data class RoomReactionBlastSent(val reaction: String)
