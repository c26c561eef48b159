/*
 * Field-less serializable event for camera off; only its serial name carries meaning.
 */
package fm.here.analytics.data

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
@SerialName("Camera Off")
class RoomCameraOff
