/*
 * Serializable event holding one state string, serialized under the name Draw Line instead.
 */
package fm.here.analytics.data

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
@SerialName("Draw Line")
data class RoomLineDrawn(
    val state: String,
)
