/*
 * Serializable event pairing a room id with a name, serialized under the name Set Face Filter.
 */
package fm.here.analytics.data

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
@SerialName("Set Face Filter")
data class RoomLensSelected(
    val roomId: String,
    val name: String,
)
