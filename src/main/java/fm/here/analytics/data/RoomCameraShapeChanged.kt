/*
 * Serializable analytics event for a camera shape change, encoding its two shapes under the
 * property names oldShape and newShape.
 */
package fm.here.analytics.data

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
@SerialName("Change Camera Shape")
data class RoomCameraShapeChanged(
    @SerialName("oldShape")
    val from: String,
    @SerialName("newShape")
    val to: String,
)
