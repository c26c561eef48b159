/*
 * Serializable event holding only a room id, serialized under the name Remove Face Filter.
 */
package fm.here.analytics.data

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
@SerialName("Remove Face Filter")
data class RoomLensesRemoved(
    val roomId: String,
)
