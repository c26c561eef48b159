/*
 * Serializable type with serial name "Enter Room", holding room id, join mode and source.
 */
package fm.here.analytics.data

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@SerialName("Enter Room")
@Serializable
data class RoomEntered(
    val roomId: String,
    val joinMode: String,
    val source: String
)
