/*
 * Serializable type with serial name "Exit Room", holding only the room id.
 */
package fm.here.analytics.data

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@SerialName("Exit Room")
@Serializable
data class RoomExited(
    val roomId: String,
)
