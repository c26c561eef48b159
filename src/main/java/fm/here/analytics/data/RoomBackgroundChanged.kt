/*
 * Serializable event for a room background change, carrying room id and source.
 */
package fm.here.analytics.data

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
@SerialName("Change Background Image")
data class RoomBackgroundChanged(
    val roomId: String,
    val source: String,
)
