/*
 * Field-less serializable event for camera on, the payload-free counterpart to RoomCameraOff.
 */
package fm.here.analytics.data

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
@SerialName("Camera On")
class RoomCameraOn
